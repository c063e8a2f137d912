/*
 * Turns an event's distance, engine hours, location description and coordinates into text,
 * blanking or coarsening them when privacy mode is on. The eight-argument constructor does all the
 * formatting once and stores the results, and the getters return them unchanged. The no-argument
 * constructor leaves every field null until a setter runs.
 */
package modelClasses.event;

import java.util.Locale;

import utils.Utils;

public class EventDataPrivacyFormatter {

    //region members
    private String accumulatedVehicleDistance, totalVehicleDistance, elapsedEngineHours,  totalEngineHours,
            geoLocationDescription, latitude, longitude;
    //endregion


    //region constructor
    public EventDataPrivacyFormatter() {

    }

    /**
     * With privacy on, both distances, both hour values and the description become empty text and
     * numeric coordinates are rounded. With it off, distance 152.5 becomes "153", hours 1234.56
     * become "1234.6", and the coordinates are kept as given.
     */
    public EventDataPrivacyFormatter(boolean isPrivacyData, double accumulatedVehicleDistance,
                                     double totalVehicleDistance, double elapsedEngineHours,
                                     double totalEngineHours, String geoLocationDescription,
                                     String latitude, String longitude) {
        this.accumulatedVehicleDistance = isPrivacyData ? "" : formatDistance(accumulatedVehicleDistance);
        this.totalVehicleDistance = isPrivacyData ? "" : formatDistance(totalVehicleDistance);
        this.elapsedEngineHours = isPrivacyData ? "" : formatEngineHours(elapsedEngineHours);
        this.totalEngineHours = isPrivacyData ? "" : formatEngineHours(totalEngineHours);
        this.geoLocationDescription = isPrivacyData ? "" : geoLocationDescription;
        //only truncate data if is privacy data is ON
        this.latitude = getCoordinatesValue(isPrivacyData, latitude);
        this.longitude = getCoordinatesValue(isPrivacyData, longitude);
    }
    //endregion


    //region getters & setters
    public String getAccumulatedVehicleDistance() {
        return accumulatedVehicleDistance;
    }

    public String getElapsedEngineHours() {
        return elapsedEngineHours;
    }

    public String getGeoLocationDescription() {
        return geoLocationDescription;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTotalEngineHours() {
        return totalEngineHours;
    }

    public String getTotalVehicleDistance() {
        return totalVehicleDistance;
    }

    public void setAccumulatedVehicleDistance(String accumulatedVehicleDistance) {
        this.accumulatedVehicleDistance = accumulatedVehicleDistance;
    }

    public void setElapsedEngineHours(String elapsedEngineHours) {
        this.elapsedEngineHours = elapsedEngineHours;
    }

    public void setGeoLocationDescription(String geoLocationDescription) {
        this.geoLocationDescription = geoLocationDescription;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTotalEngineHours(String totalEngineHours) {
        this.totalEngineHours = totalEngineHours;
    }

    public void setTotalVehicleDistance(String totalVehicleDistance) {
        this.totalVehicleDistance = totalVehicleDistance;
    }
    //endregion


    //region methods
    public String formatDistance(double value) {
        // Rounds half up to a whole number; Locale.US keeps the output free of grouping or locale
        // separators. -1 gives "-1".
        return String.format(Locale.US, "%.0f", value);
    }

    public String formatEngineHours(double value) {
        // One decimal, half up: 7.25 gives "7.3".
        return String.format(Locale.US, "%.1f", value);
    }

    private static String getCoordinatesValue(boolean isPrivacyData, String value) {
        // Null becomes empty text in both modes.
        if (value == null) {
            return "";
        }
        // Text that is not numeric is returned as given, even with privacy on.
        if (!Utils.isNumeric(value)) {
            return value;
        }
        // Privacy on parses through Float and rounds to one decimal, so "25.7617" becomes "25.8";
        // privacy off returns "25.7617" untouched.
        return isPrivacyData ? String.format(Locale.US, "%.1f", Float.valueOf(value)) : value;
    }
    //endregion
}
