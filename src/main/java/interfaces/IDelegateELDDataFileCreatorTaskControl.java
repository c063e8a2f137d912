package interfaces;

import modelClasses.csv.ELDDataFileResponse;

/**
 * Result of creating the ELD data file.
 */
public interface IDelegateELDDataFileCreatorTaskControl {
    void onResponse(ELDDataFileResponse eldDataFileResponse);
}
