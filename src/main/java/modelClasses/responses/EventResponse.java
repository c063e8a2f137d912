package modelClasses.responses;

import java.io.Serializable;

/**
 * Reply to an uploaded event: its server id.
 */
public class EventResponse implements Serializable {

    private int hosEventId;

    public int getHosEventId() {
        return hosEventId;
    }
}
