/*
 * Serializes an FMCSA response to JSON and queues it through TransferBL as a Transfer for the
 * given driver with motive FMCSA_WEBSERVICE_RESPONSE; failures, including a null response, are
 * reported to Crashlytics and not rethrown.
 */
package bussinessLogic;

import modelClasses.Transfer;
import modelClasses.fmcsa.FMCSAResponse;

import utils.Core;
import utils.Utils;

public class FMCSAResponseBL {
    public static void AddFMCSAResponseToTransfer(FMCSAResponse fmcsaResponse, int hosDriverId) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(fmcsaResponse.ConvertToJSON().toString());
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(Core.TransferMotive.FMCSA_WEBSERVICE_RESPONSE.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FMCSAResponseBL.AddFMCSAResponseToTransfer: ", e.getMessage());
        }
    }
}
