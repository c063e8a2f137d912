package ecm.connection;

import modelClasses.dtc.DTCReport;

/**
 * Listener for the trouble code reports that ConnectionManager passes on.
 */
public interface IDTCListener {

    void onDTCCodes(DTCReport report);

    void onDTCCodesError();
}
