/*
 * Read-only reply carrying one epoch timestamp, 0 when the reply lacks it.
 */
package modelClasses.responses;

import java.io.Serializable;

/**
 * Reply of a DOWNLOAD_DATE_FROM_SERVER transfer.
 */
public class UpdateDateResponse implements Serializable {

    private long epochTimestamp;

    public long getEpochTimestamp() {
        return epochTimestamp;
    }
}
