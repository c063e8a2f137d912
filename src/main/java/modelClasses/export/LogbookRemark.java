/*
 * Holds one remark as plain data filled through setters. The date and time getters render the
 * stored seconds with whatever SimpleDateFormat the caller passes, either for the remark itself or
 * for the event it refers to.
 */
package modelClasses.export;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A remark (annotation) of a logbook report, with the time and sequence id of its own event and of the event it refers to.
 */
public class LogbookRemark {
    /**
     * Seconds, not milliseconds: the getters multiply by 1000L, so 1600000000 becomes
     * 1600000000000 ms for the Date.
     */
    private long epochTimestamp;
    private long epochTimestampOriginal;
    /**
     * The string fields start empty, so their getters return null only if a setter was given null.
     */
    private String eventSequenceId = "";
    private String eventSequenceIdOriginal = "";
    private String remark = "";
    private String userName = "";

    public String getDate(SimpleDateFormat format) {
        return format.format(new Date(epochTimestamp * 1000L));
    }

    public String getDateOriginal(SimpleDateFormat format) {
        return format.format(new Date(epochTimestampOriginal * 1000L));
    }

    /**
     * Same computation as getDate; only the pattern of the passed format decides what shows. A
     * SimpleDateFormat must not be used from several threads at once.
     */
    public String getTime(SimpleDateFormat format) {
        return format.format(new Date(epochTimestamp * 1000L));
    }

    public String getTimeOriginal(SimpleDateFormat format) {
        return format.format(new Date(epochTimestampOriginal * 1000L));
    }

    public String getEventSequenceIdOriginal() {
        return eventSequenceIdOriginal;
    }

    public String getRemark() {
        return remark;
    }

    public String getUserName() {
        return userName;
    }

    public void setEpochTimestamp(long epochTimestamp) {
        this.epochTimestamp = epochTimestamp;
    }

    public void setEpochTimestampOriginal(long epochTimestampOriginal) {
        this.epochTimestampOriginal = epochTimestampOriginal;
    }

    public void setEventSequenceId(String eventSequenceId) {
        this.eventSequenceId = eventSequenceId;
    }

    public void setEventSequenceIdOriginal(String eventSequenceIdOriginal) {
        this.eventSequenceIdOriginal = eventSequenceIdOriginal;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
