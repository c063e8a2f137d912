package modelClasses.dtc;

/**
 * A known trouble code of the DTC catalogue: its id and name.
 */
public class DTCCode {
    private String dtcCodeId = "";
    private int busType;
    private String dtcCodeName = "";

    public DTCCode(String dtcCodeId, String dtcCodeName, int busType) {
        this.busType = busType;
        this.dtcCodeId = dtcCodeId;
        this.dtcCodeName = dtcCodeName;
    }

    public String getDtcCodeName() {
        return dtcCodeName;
    }
}
