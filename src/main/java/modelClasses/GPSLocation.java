/*
 * Holds one position fix with its place names, a timestamp, speed and distance from the previous
 * coordinates, plus optional GeoLocation and PolygonState references. The constructors fill every
 * text and number field, but they never set those two references, which stay null until their
 * setters run. All accessors are plain gets and sets with no checks, so any value, including null
 * text, can be stored.
 */
package modelClasses;

import modelClasses.geolocation.GeoLocation;

public class GPSLocation
{
    /**
     * Neither this nor polygonState is assigned by any constructor, so both read null until
     * setGeoLocation or setPolygonState is called.
     */
    private GeoLocation geoLocation;
    private PolygonState polygonState;
    private String city;
    private String state;
    private String country;
    private String countryCode;
    private String geoLocationDescription;
    private double latitude;
    private double longitude;
    private long datetime;
    private double speed;
    private int distanceLastCoordinates;

    /**
     * Placeholder state: every text field reads "Unknown" and every number is zero, so an unset
     * location is recognised by these defaults rather than by null.
     */
    public GPSLocation()
    {
        city = "Unknown";
        state = "Unknown";
        country = "Unknown";
        countryCode = "Unknown";
        geoLocationDescription = "Unknown";
        latitude = 0;
        longitude = 0;
        datetime = 0;
        speed = 0;
        distanceLastCoordinates = 0;
    }
    /**
     * Builds a fix without time or motion data: city falls back to "Unknown", and datetime, speed
     * and distanceLastCoordinates start at zero.
     */
    public GPSLocation(String state, String country, String countryCode,
                       double latitude, double longitude, String geoLocationDescription, String geoLocationDescriptionBK)
    {
        city = "Unknown";
        this.country = country;
        this.countryCode = countryCode;
        this.geoLocationDescription = geoLocationDescription;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
        datetime = 0;
        speed = 0;
        distanceLastCoordinates = 0;
    }
    /**
     * Copies each argument into its field as given; nothing is validated, so out-of-range
     * coordinates or a negative speed are kept unchanged.
     */
    public GPSLocation(String city, String state, String country, String countryCode,
                       double latitude, double longitude,
                       long datetime,
                       double speed, int distanceLastCoordinates, String geoLocationDescription, String geoLocationDescriptionBK)
    {
        this.city = city;
        this.state = state;
        this.country = country;
        this.countryCode = countryCode;
        this.geoLocationDescription = geoLocationDescription;
        this.latitude = latitude;
        this.longitude = longitude;
        this.datetime = datetime;
        this.speed = speed;
        this.distanceLastCoordinates = distanceLastCoordinates;
    }

    /**
     * Some accessors are final, so a subclass can override the others but not the getters and
     * setters for city, state, latitude, longitude, datetime and speed.
     */
    public final String getCity() { return city; }
    public String getCountry() { return country; }
    public String getCountryCode() { return countryCode; }
    public final long getDatetime() { return datetime; }
    public int getDistanceLastCoordinates() { return distanceLastCoordinates; }
    public GeoLocation getGeoLocation() { return geoLocation; }
    public String getGeoLocationDescription() { return geoLocationDescription; }
    public final double getLatitude() { return latitude; }
    public final double getLongitude() { return longitude; }
    public PolygonState getPolygonState() { return polygonState; }
    public final double getSpeed() { return speed; }
    public final String getState() { return state; }
    public final void setCity(String value) { city = value; }
    public void setCountry(String value) { country = value; }
    public void setCountryCode(String value) { countryCode = value; }
    public final void setDatetime(long value) { datetime = value; }
    public void setDistanceLastCoordinates(int value) { distanceLastCoordinates = value; }
    public void setGeoLocation(GeoLocation value) { geoLocation = value; }
    public void setGeoLocationDescription(String value) { geoLocationDescription = value; }
    public final void setLatitude(double value) { latitude = value; }
    public final void setLongitude(double value) { longitude = value; }
    public void setPolygonState(PolygonState value) { polygonState = value; }
    public final void setSpeed(double value) { speed = value; }
    public final void setState(String value) { state = value; }
}
