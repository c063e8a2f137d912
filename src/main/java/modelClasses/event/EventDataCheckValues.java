/*
 * Computes a hex check value over ten text fields of an event. The constructor calls
 * makeEventDataCheckValues, which turns the new event, the previous event and the driver into
 * those fields, passing distance, engine hours and coordinates through EventDataPrivacyFormatter.
 * compute then folds the fields into a single number and formats it. Setters can override any
 * field before compute is called.
 */
package modelClasses.event;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;

import utils.Utils;

public class EventDataCheckValues {

    //REGION MEMBERS
    private final static String TAG = "EventDataCheckValues";
    /**
     * Each field starts as empty text, which is what it keeps if building from the event fails.
     */
    private String eventType = "";
    private String eventCode = "";
    private String eventDate = "";
    private String eventTime = "";
    private String eventAccumulatedVehicleDistance = "";
    private String eventElapsedEngineHours = "";
    private String eventLatitude = "";
    private String eventLongitude = "";
    private String eventTractorNumber = "";
    private String eldUserName = "";
    //ENDREGION

    //REGION CONSTRUCTORS
    public EventDataCheckValues(Event newEvent, Event lastEvent, Driver driver, boolean usePrivacyData,
                                boolean privateLogActivated, boolean isDutyStatusDrivingOrOn){
            // Failures inside the builder are caught and reported there, so construction does not
            // throw for them.
            makeEventDataCheckValues(newEvent, lastEvent, driver, usePrivacyData,
                privateLogActivated, isDutyStatusDrivingOrOn);
    }
    //ENDREGION

    //REGION GETTERS
    public String getEldUserName() {
        return eldUserName;
    }

    public String getEventAccumulatedVehicleDistance() {
        return eventAccumulatedVehicleDistance;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventElapsedEngineHours() {
        return eventElapsedEngineHours;
    }

    public String getEventLatitude() {
        return eventLatitude;
    }

    public String getEventLongitude() {
        return eventLongitude;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getEventTractorNumber() {
        return eventTractorNumber;
    }

    public String getEventType() {
        return eventType;
    }
    //ENDREGION

    //REGION SETTERS
    public void setEldUserName(String eldUserName) {
        this.eldUserName = eldUserName;
    }

    public void setEventAccumulatedVehicleDistance(String eventAccumulatedVehicleDistance) {
        this.eventAccumulatedVehicleDistance = eventAccumulatedVehicleDistance;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setEventElapsedEngineHours(String eventElapsedEngineHours) {
        this.eventElapsedEngineHours = eventElapsedEngineHours;
    }

    public void setEventLatitude(String eventLatitude) {
        this.eventLatitude = eventLatitude;
    }

    public void setEventLongitude(String eventLongitude) {
        this.eventLongitude = eventLongitude;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventTractorNumber(String eventTractorNumber) {
        this.eventTractorNumber = eventTractorNumber;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
    //ENDREGION

    //REGION METHODS
    public String compute(){
        String checkValue = "";
        try {

            // The order here does not affect the result, because the per-field values are only
            // summed.
            ArrayList<String> fields = new ArrayList<>();
            fields.add(eventType);
            fields.add(eventCode);
            fields.add(eventDate);
            fields.add(eventTime);
            fields.add(eventAccumulatedVehicleDistance);
            fields.add(eventElapsedEngineHours);
            fields.add(eventLatitude);
            fields.add(eventLongitude);
            fields.add(eventTractorNumber);
            fields.add(eldUserName);

            List<Integer> listDec = new ArrayList<>();

            for (String input : fields) {
                listDec.add(Utils.ConvertStringToDecimal(input));
            }

            // The int sum may wrap on overflow; masking to the low 8 bits still gives the exact
            // sum modulo 256. Example: per-field values totalling 4660 (0x1234) leave 52 (0x34).
            int checkValueDec;
            checkValueDec = 0;
            for(Integer element : listDec){
                checkValueDec += element;
            }

            checkValueDec = checkValueDec & 0xFF;
            // The masked value goes through Utils.lro, then XOR with 0xC3 flips bits 7, 6, 1 and
            // 0, and DecToHex formats the result.
            checkValueDec = Utils.lro(checkValueDec);
            checkValueDec = checkValueDec ^ 0xC3;
            checkValue = Utils.DecToHex(checkValueDec);

            return checkValue;
        }
        catch (Exception x){
            Utils.SendErrorToFirebaseCrashlytics(TAG+".compute: ",
                    x.getMessage());
            // On any failure the fallback "00" is returned, so callers always get text.
            return "00";
        }
    }

    public void makeEventDataCheckValues(Event newEvent, Event lastEvent, Driver driver, boolean usePrivacyData,
                                         boolean privateLogActivated, boolean isDutyStatusDrivingOrOn) {
        try {

            // Type and code enter the check as their decimal text.
            String eventType = String.valueOf(newEvent.getEventType());
            String eventCode = String.valueOf(newEvent.getEventCode());
            // Date and time are taken in the driver's time zone as six digits each:
            // month-day-year, then 24-hour hour-minute-second.
            String eventDate = Utils.ConvertDateTimeToFormat(newEvent.getTimestamp(),driver.TimeZone(), "MMddyy");
            String eventTime = Utils.ConvertDateTimeToFormat(newEvent.getTimestamp(),driver.TimeZone(), "HHmmss");
            // The validated miles between the two events go through ConvertMPHToKMH only when the
            // duty status is driving or on; otherwise they are used as returned.
            double accumulatedVehicleDistance = isDutyStatusDrivingOrOn ?
                    Utils.ConvertMPHToKMH(Utils.ValidateAccumulatedVehicleMiles(lastEvent, newEvent))
                    : Utils.ValidateAccumulatedVehicleMiles(lastEvent, newEvent);
            double elapsedEngineHours = Utils.ValidateAccumulatedEngineHours(lastEvent, newEvent);

            // The totals are passed as -1 and the location description as null because only
            // accumulated distance, elapsed hours and coordinates are read back. With privacy on,
            // distance and hours become empty text and the coordinates are rounded to one decimal.
            EventDataPrivacyFormatter privacyFormatter = new EventDataPrivacyFormatter(
                    usePrivacyData,
                    accumulatedVehicleDistance, -1,
                    elapsedEngineHours, -1,
                    null,
                    newEvent.getLatitude(), newEvent.getLongitude()
            );

            // An event with driver id 0 gets an empty user name; otherwise the driver's HOS user
            // name is used.
            String eldUserName = newEvent.getHosDriverId() == 0 ? "": driver.getHosUserName();

            // The setters run only after every value is computed, so a failure earlier leaves all
            // fields as they were.
            setEventAccumulatedVehicleDistance(privacyFormatter.getAccumulatedVehicleDistance());
            setEventElapsedEngineHours(privacyFormatter.getElapsedEngineHours());
            setEventLatitude(privacyFormatter.getLatitude());
            setEventLongitude(privacyFormatter.getLongitude());
            setEventType(eventType);
            setEventCode(eventCode);
            setEventDate(eventDate);
            setEventTime(eventTime);
            setEventTractorNumber(newEvent.getTractorNumber());
            setEldUserName(eldUserName);
        }
        catch (Exception x){
            // The error is reported and swallowed; compute still runs over whatever the fields
            // hold.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".makeEventDataCheckValues: ",
                    x.getMessage());
        }
    }
    //ENDREGION
}
