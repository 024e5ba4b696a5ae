package tallarel.alarm.com.tallarel;

/**
 * Plain holder for one trip. Every field starts as an empty string, so getters return null only
 * after a setter was passed null.
 */
public class TripInfo {

    private String destination = "";
    private String label = "";
    private String time = "";
    private String distance = "";
    private String note = "";
    private String extra = "";

    public String getDestination()
    {
        return destination;
    }

    public String getDistance()
    {
        return distance;
    }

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

}
