package modelClasses.dtc;

/**
 * One trouble code read from the engine: code id (SPN), failure mode identifier, occurrence count and when it was read (seconds).
 */
public class DTCItem {
    private int count;
    private String dtcCodeId = "";
    private int fmi;
    private long timestamp;

    public DTCItem(String dtcCodeId, int fmi, int count, long timestamp) {
        this.dtcCodeId = dtcCodeId;
        this.fmi = fmi;
        this.count = count;
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public String getDtcCodeId() {
        return dtcCodeId;
    }

    public int getFmi() {
        return fmi;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
