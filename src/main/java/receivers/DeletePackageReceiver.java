/*
 * When a package-removed broadcast arrives, this resends every stored transfer whose motive is
 * LOGOUT through WebServiceControl.ExecuteJSON. Errors are reported to Crashlytics.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bussinessLogic.TransferBL;

import java.util.List;

import modelClasses.Transfer;

import utils.Core;
import utils.Utils;

import webServices.WebServiceControl;

public class DeletePackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                List<Transfer> transferList = TransferBL.GetTransfersByMotive(Core.TransferMotive.LOGOUT.ordinal());
                // A null or empty list sends nothing. The transfers are not deleted here.
                if(transferList!=null && transferList.size()>0)
                {
                    for (Transfer transfer:transferList) {
                        WebServiceControl.ExecuteJSON(transfer);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DeletePackageReceiver.onReceive: ", e.getMessage());
        }
    }
}
