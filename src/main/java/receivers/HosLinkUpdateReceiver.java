/*
 * Applies status updates sent as a serialized DataResponse: it may force drivers off the device
 * and records a "net" flag. onReceive reads the lock value and chooses which drivers to pass to
 * ForceLock. ForceLock deletes that driver's transfers and schedules, reassigns the active and
 * co-driver slots in MySingleton and the database, and broadcasts a logout notice to the saved
 * caller package. ValidateMessage is a standalone helper that picks a message based on
 * Utils.ValidateNet.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apollo.hos.R;

import bussinessLogic.DTCCodeBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;

import com.mpcharlibdraw.Service.DataResponse;

import java.util.List;

import modelClasses.Driver;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class HosLinkUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action still reaches the switch, throws there and is reported below.
        if(intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            switch (action)
            {
                case "ACTION_UPDATE":
                    Bundle extras = intent.getExtras();
                    if (extras != null && extras.containsKey("dataResponse")) {
                        DataResponse dataResponse = (DataResponse) extras.getSerializable("dataResponse");
                        if (dataResponse != null) {
                            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                            Driver coDriver = MySingleton.getInstance().getCoDriver();
                            // net stays "0" only when lock is -1; any other value, including 0,
                            // saves "1". For example, lock 2 with hosDriverId 0 forces off every
                            // present driver and saves "1". Lock 0 saves "1" and locks nobody.
                            String net = "0";
                            if (dataResponse.getLock() != -1) {
                                if (dataResponse.getLock() > 0) {
                                    // A positive driver id locks only the matching driver.
                                    // Otherwise both present drivers are locked.
                                    if (dataResponse.getHosDriverId() > 0) {
                                        if (activeDriver != null && activeDriver.getHosDriverId() == dataResponse.getHosDriverId())
                                            ForceLock(activeDriver.getHosDriverId());//active driver
                                        if (coDriver != null && coDriver.getHosDriverId() == dataResponse.getHosDriverId())
                                            ForceLock(coDriver.getHosDriverId());//co-driver
                                    } else {
                                        // Both calls use the driver objects read before any lock.
                                        // The co-driver call therefore still runs after the first
                                        // call has already rewritten MySingleton.
                                        if (activeDriver != null)
                                            ForceLock(activeDriver.getHosDriverId());
                                        if (coDriver != null) ForceLock(coDriver.getHosDriverId());
                                    }
                                }
                                net = String.valueOf(1);
                            }
                            Utils.SaveKey("net", net);
                        }
                    }
            }



        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosLinkUpdateReceiver.onReceive: ", e.getMessage());
        }
    }

    private void ForceLock(int hosDriverId)
    {
        try {

            //region Delete Transfers
            TransferBL.DeleteTransferByHOSDriverId(hosDriverId);
            //endregion

            //region Delete Schedules
            ScheduleBL.DeleteSchedulesForDriver(hosDriverId);
            //endregion

            //region update HOS Driver
            Driver driver = DriverBL.GetDriver(hosDriverId);
            // The transfers and schedules above are deleted even when this returns, for example
            // for an unknown or inactive driver. In that case no slot is changed and no logout is
            // broadcast.
            if(driver == null || driver.getActive() != 1) return;

            // set driver HOS
            if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getCoDriver() != null) {
                //					supervisor mode
                Driver tmpCoDriver = MySingleton.getInstance().getCoDriver().getHosDriverId() == hosDriverId
                        ? MySingleton.getInstance().getActiveDriver()
                        : MySingleton.getInstance().getCoDriver();
                // With two drivers, the one not being locked becomes the active driver. For
                // example, with active 10 and co-driver 20, locking 20 keeps 10 active, and
                // locking 10 promotes 20.
                tmpCoDriver.setActive(1);
                tmpCoDriver.setLogged(1);
                DriverBL.UpdateDriver(tmpCoDriver);

                MySingleton.getInstance().setActiveDriver(tmpCoDriver);
                MySingleton.getInstance().setCoDriver(null);
                List<Driver> drivers = DriverBL.GetDrivers();
                // The first stored driver that is neither the locked nor the promoted one becomes
                // the new co-driver: inactive but logged. With fewer than two stored drivers, the
                // co-driver slot stays empty.
                if (drivers.size() >= 2) {
                    for (Driver cd : drivers) {
                        if (cd.getHosDriverId() != driver.getHosDriverId() && cd.getHosDriverId() != tmpCoDriver.getHosDriverId()) {
                            cd.setActive(0);
                            cd.setLogged(1);
                            DriverBL.UpdateDriver(cd);
                            MySingleton.getInstance().setCoDriver(cd);
                            break;
                        }
                    }
                } else {
                    MySingleton.getInstance().setCoDriver(null);
                }
            } else {
                //single driver mode
                MySingleton.getInstance().setActiveDriver(null);

                //							ECM Links
                ScheduleBL.DeleteECMLinkUpgradeSchedule();
                // Single-driver mode clears the active slot and also removes the ECM link upgrade
                // and DTC report schedules and data.
                ECMLinkUpgradeBL.DeleteAll();
                ScheduleBL.DeleteDTCReportSchedule();
                DTCCodeBL.deleteDTCReport();

            }
            // In both modes the locked driver ends inactive and logged out in the database.
            driver.setActive(0);
            driver.setLogged(0);
            DriverBL.UpdateDriver(driver);
            //endregion

            //region notify current logout
            Intent intentE = new Intent();
            intentE.setAction("ACTION_LOGOUT_DRIVER");
            // setFlags leaves FLAG_INCLUDE_STOPPED_PACKAGES as the only flag. The extras carry
            // code 1, the logout text and this app's package name.
            intentE.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Bundle bundle = new Bundle();
            bundle.putInt("code", 1);
            bundle.putString("message", MyApplication.GetAppContext().getString(R.string.logout_successful));
            intentE.setPackage(Utils.GetValue("packageName"));
            bundle.putString("packageName",MyApplication.GetAppContext().getPackageName());
            intentE.putExtras(bundle);
            MyApplication.GetAppContext().sendBroadcast(intentE);
            //endregion

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosLinkUpdateReceiver.ForceLock: ", e.getMessage());
        }
    }

    /**
     * Returns "No internet access" whenever Utils.ValidateNet is true. Otherwise a random value
     * from GetRandomInt(0, 10) picks the text: 1 to 7 map to the listed messages, 8 keeps "No
     * internet access", and any other value, such as 0, gives "Wrong Authentication".
     */
    public static String ValidateMessage()
    {
        String msg = "No internet access";
        if(!Utils.ValidateNet()) {
            switch (Utils.GetRandomInt(0, 10)) {
                default:
                    msg = "Wrong Authentication";
                    break;
                case 1:
                    msg = "Please, try it again";
                    break;
                case 2:
                    msg = "Your driver credentials belongs to a different carrier";
                    break;
                case 3:
                    msg = "You are logged on another device";
                    break;
                case 4:
                    msg = "A user with the same driver license is already using the system";
                    break;
                case 5:
                    msg = "Your last status is not OFF";
                    break;
                case 6:
                    msg = "Your account has been deactivated";
                    break;
                case 7:
                    msg = "List of Asset is empty";
                    break;
                case 8:
                    break;
            }
        }
        return msg;
    }
}
