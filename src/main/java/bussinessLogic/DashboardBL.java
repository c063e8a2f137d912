/*
 * Serializes the dashboard to JSON with Gson and queues it through TransferBL as a transfer tagged
 * with the update-dashboard motive and the dashboard's own driver id; any exception is reported to
 * Crashlytics instead of being thrown.
 */
package bussinessLogic;

import com.google.gson.Gson;

import modelClasses.Dashboard;
import modelClasses.Transfer;

import utils.Core;
import utils.Utils;

public class DashboardBL {

    public static void AddDashboardToTransfer(Dashboard _dashboard) {
        try {
            Gson gson = new Gson();
            Transfer transfer = new Transfer();
            transfer.setData(gson.toJson(_dashboard));
            transfer.setHosDriverId(_dashboard.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.UPDATE_DASHBOARD.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DashboardBL.AddDashboardToTransfer: ", ex.getMessage());
        }
    }
}
