package modelClasses.responses;

import java.io.Serializable;

/**
 * Request of the server to log ECM data: which device, from when to when, how often, and the
 * kind of files to send.
 */
public class ELDLogResponse implements Serializable {

    private String mobilId;

    private int logEcmData;

    private long startTimestamp;

    private long endTimestamp;

    private long occurrenceTime;

    private Integer typeFile;

    public String getMobilId() {
        return mobilId;
    }

    public int getLogEcmData() {
        return logEcmData;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public long getOccurrenceTime() {
        return occurrenceTime;
    }

    public Integer getTypeFile() {
        return typeFile;
    }
}
