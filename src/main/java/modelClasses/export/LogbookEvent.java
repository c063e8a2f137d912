/*
 * Carries one event line for a logbook report as plain fields filled through setters, and formats
 * its time with a formatter the caller supplies.
 */
package modelClasses.export;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An event line of a logbook report: time (seconds), description, location, distances and hours, status, origin and sequence id.
 */
public class LogbookEvent {
    /**
     * Seconds since the Unix epoch, read back only through getTime.
     */
    private long epochTimestamp;
    /**
     * String fields start empty rather than null, so a field whose setter was never called reads
     * back as empty text.
     */
    private String additionalInfo = "";
    private double distanceAccum;
    /**
     * Held as an int, unlike the other distances, so only whole values fit.
     */
    private int distanceLastCoordinates;
    private String eventDescription = "";
    /**
     * eventOrigin and eventStatus are bare int codes with no range check.
     */
    private int eventOrigin;
    private String eventSequenceId = "";
    private int eventStatus;
    private String geoLocation = "";
    private double hoursAccum;
    private String latitude = "";
    private String longitude = "";
    /**
     * Totals and accumulated values are separate fields, and nothing here derives one from
     * another.
     */
    private double totalDistance;
    private double totalHours;
    private String tractorNumber = "";

    public String getTime(SimpleDateFormat format) {
        // Multiplies seconds by 1000 in long arithmetic to get Date's milliseconds: 3600 becomes
        // 3,600,000 ms, printed in the formatter's own time zone and pattern. SimpleDateFormat is
        // not thread-safe, so a formatter shared across threads needs outside locking.
        return format.format(new Date(epochTimestamp * 1000L));
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public double getDistanceAccum() {
        return distanceAccum;
    }

    public int getDistanceLastCoordinates() {
        return distanceLastCoordinates;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public int getEventOrigin() {
        return eventOrigin;
    }

    public String getEventSequenceId() {
        return eventSequenceId;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public String getGeoLocation() {
        return geoLocation;
    }

    public double getHoursAccum() {
        return hoursAccum;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalHours() {
        return totalHours;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setDistanceAccum(double distanceAccum) {
        this.distanceAccum = distanceAccum;
    }

    public void setDistanceLastCoordinates(int distanceLastCoordinates) {
        this.distanceLastCoordinates = distanceLastCoordinates;
    }

    /**
     * Expects seconds; a millisecond value would be multiplied by 1000 again in getTime.
     */
    public void setEpochTimestamp(long epochTimestamp) {
        this.epochTimestamp = epochTimestamp;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public void setEventOrigin(int eventOrigin) {
        this.eventOrigin = eventOrigin;
    }

    public void setEventSequenceId(String eventSequenceId) {
        this.eventSequenceId = eventSequenceId;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setGeoLocation(String geoLocation) {
        this.geoLocation = geoLocation;
    }

    public void setHoursAccum(double hoursAccum) {
        this.hoursAccum = hoursAccum;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalHours(double totalHours) {
        this.totalHours = totalHours;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }
}
