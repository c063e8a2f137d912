/*
 * Keeps a center point and derives a square search window of delta degrees on each side, computed
 * once by the constructor. Getters expose the center, the bounds and delta.
 */
package modelClasses.geolocation;

import utils.Utils;

public class PointLocation
{
    private double latitude;
    private double longitude;
    private double latitudeStart;
    private double longitudeStart;
    private double latitudeEnd;
    private double longitudeEnd;
    private double delta;

    public PointLocation(double latitude ,double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.latitudeStart = 0d;
        this.longitudeStart = 0d;
        this.latitudeEnd = 0d;
        this.longitudeEnd = 0d;
        // The half-width is fixed at 4.3 degrees before FillLocations runs, and calling setDelta
        // later does not move the bounds already computed.
        this.delta = 4.3;
        FillLocations();
    }

    // Builds a box of +/- delta degrees around the point
    private void FillLocations()
    {
        try
        {
            // Start is the northern latitude and the western longitude; end is the southern
            // latitude and the eastern longitude. For example, center 40, -100 gives latitudes
            // 44.3 to 35.7 and longitudes -104.3 to -95.7.
            this.latitudeStart = this.latitude + this.delta;
            this.latitudeEnd = this.latitude - this.delta;

            this.longitudeStart = this.longitude - this.delta;
            this.longitudeEnd = this.longitude + this.delta;
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("PointLocation:FillLocations:", e.getMessage());
        }
    }

    public double getDelta() {
        return delta;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLatitudeEnd() {
        return latitudeEnd;
    }

    public double getLatitudeStart() {
        return latitudeStart;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLongitudeEnd() {
        return longitudeEnd;
    }

    public double getLongitudeStart() {
        return longitudeStart;
    }

    /**
     * None of the setters recompute the window, so after changing the center or delta the four
     * bounds must be set explicitly to stay consistent.
     */
    public void setDelta(double delta) {
        this.delta = delta;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLatitudeEnd(double latitudeEnd) {
        this.latitudeEnd = latitudeEnd;
    }

    public void setLatitudeStart(double latitudeStart) {
        this.latitudeStart = latitudeStart;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLongitudeEnd(double longitudeEnd) {
        this.longitudeEnd = longitudeEnd;
    }

    public void setLongitudeStart(double longitudeStart) {
        this.longitudeStart = longitudeStart;
    }
}
