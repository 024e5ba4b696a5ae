/*
 * Stores one first-launch flag in a private preferences file. The flag reads as true until
 * setFirstTimeLaunch writes a value, and the same editor is reused for every write.
 */
package tallarel.alarm.com.tallarel;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstLaunchPrefs {
    int mode = Context.MODE_PRIVATE;
    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    public FirstLaunchPrefs(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences("androidhive-welcome", mode);
        editor = pref.edit();
    }
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        // commit writes synchronously and blocks the caller until the preference is saved.
        editor.commit();
    }
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean("IsFirstTimeLaunch", true);
    }
}
