package modelClasses.dtc;

import java.util.ArrayList;
import java.util.List;

/**
 * The codes of one engine read: all of them, and those not reported before.
 */
public class DTCCodesResult {
    private List<DTCCodeReport> allCodes = new ArrayList<>();
    private List<DTCCodeReport> filterCodes = new ArrayList<>();

    public List<DTCCodeReport> getAllCodes() {
        return allCodes;
    }

    public List<DTCCodeReport> getFilterCodes() {
        return filterCodes;
    }
}
