package modelClasses.dtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Diagnostic trouble codes read from the engine in one pass: the bus they came from, the malfunction indicator lamp state and the codes.
 */
public class DTC {
    private int busType;
    private List<DTCItem> codes = new ArrayList<>();
    private boolean milIndicator;

    public DTC(int busType, boolean milIndicator, List<DTCItem> codes) {
        this.busType = busType;
        this.milIndicator = milIndicator;
        this.codes = codes;
    }

    public int getBusType() {
        return busType;
    }

    public List<DTCItem> getCodes() {
        return codes;
    }

    public boolean isMilIndicator() {
        return milIndicator;
    }
}
