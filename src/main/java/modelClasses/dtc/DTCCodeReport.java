/*
 * Carries one trouble code as it is reported and shown, with every value except status set at
 * construction. Afterwards only the timestamp and the status can change, and the status stays zero
 * until setStatus is called.
 */
package modelClasses.dtc;

/**
 * A trouble code as reported and shown: code id and name, failure mode and its description, count, time (seconds) and status.
 */
public class DTCCodeReport {
    private int count;
    private String dtcCodeId = "";
    private String dtcCodeName = "";
    private int fmi;
    private String fmiDesc = "";
    /**
     * In seconds, per the class comment; setTimestamp can replace the read time, for example with
     * the time the code is reported again.
     */
    private long timestamp;
    private int status;

    public DTCCodeReport(String dtcCodeId, String dtcCodeName, int fmi, String fmiDesc, int count, long timestamp) {
        this.dtcCodeId = dtcCodeId;
        this.dtcCodeName = dtcCodeName;
        this.fmi = fmi;
        this.fmiDesc = fmiDesc;
        this.count = count;
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public String getDtcCodeId() {
        return dtcCodeId;
    }

    public String getDtcCodeName() {
        return dtcCodeName;
    }

    public int getFmi() {
        return fmi;
    }

    public String getFmiDesc() {
        return fmiDesc;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
