package interfaces;

import modelClasses.fmcsa.FMCSAFileSenderResponse;

/**
 * Result of sending the ELD data file to the FMCSA.
 */
public interface IDelegateFMCSAFileSenderTaskControl {
    void onResponse(FMCSAFileSenderResponse fmcsaFileSenderResponse);
}
