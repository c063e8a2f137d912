/*
 * After an app update replaces the package, this writes to the ECM log and runs an
 * AdjusterTaskController for the active driver. It then does the same for the co-driver if there
 * is one. Each task gets the driver plus a days-cycle timestamp computed from that driver's
 * accumulator and rule set. Nothing runs when no driver is active.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.Driver;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.MySingleton;
import utils.Utils;

/**
 * Runs when the app package has been replaced by an update
 */
public class MyPackageUpdatedReceiver extends BroadcastReceiver {
    /**
     * A receiver declared in the manifest needs a public no-argument constructor so the system can
     * create it.
     */
    public MyPackageUpdatedReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check on the action comes first, so an intent without an action is ignored
        // instead of throwing.
        if(intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED))
        {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Utils.CreateECMLogFile("Execute Update package");
            if(activeDriver != null)
            {
                // GetDaysCycleTimestamp combines the driver's stored accumulator, looked up by HOS
                // driver id, with the rule set. The result is passed along with the driver as the
                // task parameters.
                AdjusterTaskParams taskParamsDriver = new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()),activeDriver.getRuleSet()));
                AdjusterTaskController taskCtrlD = new AdjusterTaskController();
                taskCtrlD.execute(taskParamsDriver);
                Utils.CreateECMLogFile("Execute Dynamic for Driver");

                Driver coDriver = MySingleton.getInstance().getCoDriver();
                // The co-driver is checked only inside the active-driver branch, and it gets its
                // own controller instance and log entry.
                if(coDriver != null)
                {
                    AdjusterTaskParams taskParamsCoDriver = new AdjusterTaskParams(coDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(coDriver.getHosDriverId()),coDriver.getRuleSet()));
                    AdjusterTaskController taskCtrlC = new AdjusterTaskController();
                    taskCtrlC.execute(taskParamsCoDriver);
                    Utils.CreateECMLogFile("Execute Dynamic for Co-Driver");
                }
            }
        }
    }
}
