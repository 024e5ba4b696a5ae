/*
 * Renders spinner rows from a list of TripInfo entries, using one row builder for both the closed
 * spinner and its dropdown. Row 0 is a header with fixed text; every later row copies the text
 * fields of the entry at its position and looks up a drawable by that entry's icon name through
 * the supplied Resources. The inflater is taken from the hosting activity once, in the
 * constructor.
 */
package tallarel.alarm.com.tallarel;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class WeatherSpinnerAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;
    /**
     * Holds the entry for the row built most recently; each createRow call overwrites it.
     */
    TripInfo tempValues = null;
    public Resources resources;
    private Activity activity;
    /**
     * This is the same list handed to the superclass, and createRow casts each element to
     * TripInfo, so it must hold TripInfo objects, index 0 included, even though the header row
     * never reads that entry's values.
     */
    private ArrayList items;

    public WeatherSpinnerAdapter(MapsActivity mapsActivity, int textViewResourceId, ArrayList items, Resources resourcesLocal) {
        super(mapsActivity, textViewResourceId, items);
        activity = mapsActivity;
        this.items = items;
        resources = resourcesLocal;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRow(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createRow(position, convertView, parent);
    }

    public View createRow(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used.
        View row = inflater.inflate(R.layout.activity_spinnerrow, parent, false);
        // The cast also runs for position 0, so a non-TripInfo entry there fails before the header
        // branch is reached.
        tempValues = (TripInfo) items.get(position);

        TextView main = (TextView) row.findViewById(R.id.main);
        TextView company = (TextView) row.findViewById(R.id.company);
        TextView sub = (TextView) row.findViewById(R.id.sub);
        TextView temp = (TextView) row.findViewById(R.id.temp);
        TextView wind = (TextView) row.findViewById(R.id.wind);
        ImageView icon = (ImageView) row.findViewById(R.id.image);

        // The first row is a header, the others show the weather entries
        if (position == 0) {
            main.setText("Destination Weather Update");
            company.setText("According to OpenWeatherMap.Com");
            // Only wind and sub are hidden in the header, so temp and the icon stay in the layout
            // with whatever the row layout gives them.
            wind.setVisibility(View.GONE);
            sub.setVisibility(View.GONE);
        } else {
            main.setText(tempValues.getMain());
            company.setText(tempValues.getCompany());
            sub.setText(tempValues.getSub());
            temp.setText(tempValues.getTemp());
            wind.setText(tempValues.getWind());
            String uri = "drawable/" + tempValues.getIcon();
            // The lookup name is the fixed package prefix, then "drawable/", then the icon name;
            // for an icon "rain" it ends in ":drawable/rain". getIdentifier returns 0 when nothing
            // matches.
            int imageResource = resources.getIdentifier("tallarel.dlsna_000.das.com.tallarel:" + uri, null, null);
            icon.setImageResource(imageResource);
        }
        return row;
    }


}
