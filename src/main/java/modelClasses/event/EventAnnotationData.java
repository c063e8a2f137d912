package modelClasses.event;

import java.io.Serializable;

/**
 * The event an annotation (remark) refers to: its sequence id and its timestamp in seconds.
 */
public class EventAnnotationData implements Serializable {
    private int eventSequenceId;
    private long epochTimestamp;

    public long getEpochTimestamp() {
        return epochTimestamp;
    }

    public int getEventSequenceId() {
        return eventSequenceId;
    }

    public void setEpochTimestamp(long epochTimestamp) {
        this.epochTimestamp = epochTimestamp;
    }

    public void setEventSequenceId(int eventSequenceId) {
        this.eventSequenceId = eventSequenceId;
    }
}
