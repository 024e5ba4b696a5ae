/*
 * Holds twelve independent String fields for one trip entry, each with a plain getter and setter.
 * Every field starts as an empty string, so a getter returns "" rather than null until something
 * is set. There is no validation and no logic that links the fields.
 */
package tallarel.alarm.com.tallarel;

public class TripInfo {

    /**
     * The empty-string defaults give every field a non-null value before its setter is first
     * called.
     */
    private String destination = "";
    private String label = "";
    private String time = "";
    private String distance = "";
    private String note = "";
    private String extra = "";
    private String main = "";
    private String company = "";
    private String sub = "";
    private String temp = "";
    private String wind = "";
    private String icon = "";

    public String getDestination()
    {
        return destination;
    }

    public String getDistance()
    {
        return distance;
    }

    /**
     * Like every setter here, it stores the value as given. Passing null replaces the empty
     * default, and the matching getter then returns null.
     */
    public void setDestination(String value) {
        destination = value;
    }


    public void setLabel(String value)
    {
        label = value;
    }

    public String getLabel()
    {
        return label;
    }

    public void setTime(String value)
    {
        time = value;
    }

    public String getTime()
    {
        return time;
    }

    public void setDistance(String value)
    {
        distance = value;
    }

    public String getNote()
    {
        return note;
    }
    public void setNote(String value)
    {
        note = value;
    }

    public String getExtra()
    {
        return extra;
    }
    public void setExtra(String value)
    {
        extra = value;
    }

    public String getMain()
    {
        return main;
    }
    public void setMain(String value)
    {
        main = value;
    }

    public String getCompany()
    {
        return company;
    }
    public void setCompany(String value)
    {
        company = value;
    }

    public String getSub()
    {
        return sub;
    }
    public void setSub(String value)
    {
        sub = value;
    }

    public String getTemp()
    {
        return temp;
    }
    public void setTemp(String value)
    {
        temp = value;
    }

    public String getWind()
    {
        return wind;
    }
    public void setWind(String value)
    {
        wind = value;
    }

    public String getIcon()
    {
        return icon;
    }
    public void setIcon(String value)
    {
        icon = value;
    }

}
