/*
 * Holds a place's title, radius, lat/long string and address. Every field starts null, and each
 * accessor simply stores or returns its value.
 */
package tallarel.alarm.com.tallarel;

public class Place {
    private String title;
    private Integer radius;
    /**
     * Kept as a single string; nothing here parses it.
     */
    private String latLong;
    private String address;

    public String getTitle() {
        return title;
    }

    public void setRadius(Integer radius)
    {
        this.radius = radius;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getLatLong() {
        return latLong;
    }

    public void setLatLong(String latLong)
    {
        this.latLong = latLong;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

}
