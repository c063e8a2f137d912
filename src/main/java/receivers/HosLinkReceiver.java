/*
 * Handles driver login, logout and driver-list requests broadcast by another app. It replies to
 * that app by explicit broadcast. The sender's package name must come in the extras: it is saved
 * and used as the target of every reply. onReceive compares the requested user name with the
 * active driver and co-driver held in MySingleton. It then launches LoginActivity,
 * CoDriverActivity or the main screen, switches drivers through DriverBL, or replies with a code
 * and message. Reply codes used here are 0 (refused or unknown driver), 2 (already logged on) and
 * 3 (another driver or two drivers present).
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import apollo.hos.CoDriverActivity;
import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;

import bussinessLogic.DriverBL;

import helios.hos.ui.activity.VsMainActivity;

import java.util.ArrayList;

import modelClasses.Driver;

import utils.MySingleton;
import utils.Utils;

public class HosLinkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts empty, so an intent with no extras or no packageName skips all handling below.
        String packageName = "";
        try {
            Bundle bundle = intent.getExtras();
            // The name is saved before the flavor check, so even the refusal reply reaches this
            // caller.
            if(bundle != null && bundle.containsKey("packageName")) {
                //region extract packageName to broadcast connection request
                packageName = bundle.getString("packageName", "");
                if (packageName!=null && packageName.length()>0) {
                    Utils.SaveKey("packageName", packageName);
                }
                //endregion
            }
            // Without a package name there is no reply target, so the request is dropped silently.
            if (packageName != null && packageName.length()>0) {

                //region validate Flavor
                if(!Utils.isFlavorAllowToUseReceiverIntent()) {
                    // Code 0 refusal; no driver state is read or changed.
                    notifyResponseInLoginProcess(context,0,"Current functionality is disable in this ELD. Please contact your ELD provider");
                    return;
                }
                //endregion

                //region obtain current drivers
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                //endregion

                if(intent.getAction().isEmpty())
                    return;

                // A null action throws on the isEmpty check above and is reported. Unknown actions
                // match no case and get no reply.
                switch (intent.getAction())
                {
                    case "ACTION_LOGIN_DRIVER":
                        // A missing user defaults to empty, which matches no logged driver.
                        String userName = bundle.getString("user", "");
                        // With nobody logged on, the whole request, with its extras and action, is
                        // handed to LoginActivity.
                        if (activeDriver == null && coDriver == null) {
                            processDataForLogin(context, bundle, intent.getAction());
                        } else if (activeDriver != null && !activeDriver.getHosUserName().equals(userName)  && coDriver == null) {
                            //CoDriver
                            if(bundle.containsKey("coDriver") && bundle.getInt("coDriver", 0) == 1) {
                                // Reached when a different driver is active and the co-driver slot
                                // is free. The caller must send coDriver=1 to start a co-driver
                                // login; otherwise it gets code 3.
                                processDataForCoDriverLogin(context,bundle, "ACTION_LOGIN_CO_DRIVER");
                            }
                            else {
                                notifyResponseDifferentDriverLogged(context,3, "Different DRIVER already logged on");
                            }

                        } else {
                            // This branch covers every remaining case: a co-driver is present, or
                            // the active driver is the requested user. An exact match with the
                            // active driver answers code 2 and brings the main screen forward,
                            // with no login.
                            if (activeDriver != null && activeDriver.getHosUserName().equals(userName)) {
                                notifyResponseAlreadyLoggedDriver(context,2, "Driver already logged on");
                                Intent intentP;
                                if(!Utils.isWithoutDonutsConfig()) {
                                    intentP = new Intent(context, PrincipalActivity.class);
                                }
                                else {
                                    intentP = new Intent(context, VsMainActivity.class);
                                    MenuItem miDTC = VsMainActivity.diagnosticMenuItem;
                                }
                                // NEW_TASK is required from a receiver context. CLEAR_TASK
                                // restarts the main screen in a fresh task.
                                intentP.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intentP);
                            }
                            else {
                                // If the requested user is the co-driver, DriverBL toggles the
                                // drivers before the code 2 reply and the screen launch. It uses
                                // ToggleDriverNew with the co-driver when the flavor allows N
                                // drivers, and ToggleDriver otherwise. If neither slot matches the
                                // user, the caller gets code 3.
                                if(coDriver != null && coDriver.getHosUserName().equals(userName)){
                                    if(Utils.isFlavorAllowToUseNDrivers()) {
                                        DriverBL.ToggleDriverNew(coDriver);
                                    }
                                    else {
                                        DriverBL.ToggleDriver();
                                    }
                                    notifyResponseAlreadyLoggedDriver(context,2, "Co-Driver already logged on");
                                    Intent intentP;
                                    if(!Utils.isWithoutDonutsConfig()) {
                                        intentP = new Intent(context, PrincipalActivity.class);
                                    }
                                    else {
                                        intentP = new Intent(context, VsMainActivity.class);
                                        MenuItem miDTC = VsMainActivity.diagnosticMenuItem;
                                    }
                                    intentP.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(intentP);
                                }
                                else //region The ELD has two drivers in the system
                                    notifyResponseInLoginProcess(context, 3,"The ELD has two drivers in the system");
                                //endregion
                            }
                        }
                        break;
                    case "ACTION_LOGOUT_DRIVER":
                        // This has no default. A missing user extra makes user null, so the next
                        // line throws and the error is reported. An empty user ends the request
                        // with no reply.
                        String user = bundle.getString("user");
                        if(user.isEmpty()) return;
                        // If the user is the active driver, logout is handed to the main screen
                        // directly.
                        if (activeDriver != null && activeDriver.getHosUserName().equals(user)){
                            processDataForLogout(context, bundle);
                        } else {
                            // If the user is the co-driver, the drivers are toggled first, using
                            // the same flavor rule as login, and then the same logout launch
                            // follows. A user in neither slot gets code 0.
                            if(coDriver != null && coDriver.getHosUserName().equals(user)){
                                if(Utils.isFlavorAllowToUseNDrivers()) {
                                    DriverBL.ToggleDriverNew(coDriver);
                                }
                                else {
                                    DriverBL.ToggleDriver();
                                }
                                processDataForLogout(context, bundle);
                            }
                            else
                                notifyResponseInLoginProcess(context,0,"The ELD does not have this driver in the system");
                        }
                        break;
                    case "ACTION_DRIVERS_IN_ELD_REQUEST":
                        // No break is needed because this is the last case.
                        driversInELD(context);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginReceiver.onReceive: ", e.getMessage());
        }
    }

    /**
     * Opens the main screen with ACTION_LOGOUT_DRIVER and the caller's full bundle, so the
     * activity receives the same user and package extras.
     */
    public void processDataForLogout(Context context, Bundle bundle)
    {

        try {
            Intent intent;
            if(!Utils.isWithoutDonutsConfig()) {
                intent = new Intent(context, PrincipalActivity.class);
            }
            else {
                intent = new Intent(context, VsMainActivity.class);
                MenuItem miDTC = VsMainActivity.diagnosticMenuItem;
            }
            intent.setAction("ACTION_LOGOUT_DRIVER");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LogoutReceiver.processDataForLogout: ", e.getMessage());
        }
    }

    /**
     * The original action is kept, so LoginActivity sees ACTION_LOGIN_DRIVER along with the
     * caller's extras.
     */
    private void processDataForLogin(Context context, Bundle bundle, String action)
    {
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(bundle);
            intent.setAction(action);
            context.startActivity(intent);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginReceiver.processDataForLogin: ", e.getMessage());
        }
    }

    /**
     * Same as processDataForLogin, but it targets CoDriverActivity. onReceive passes
     * ACTION_LOGIN_CO_DRIVER as the action.
     */
    private void processDataForCoDriverLogin(Context context, Bundle bundle, String action)
    {
        try {
            Intent intent = new Intent(context, CoDriverActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(bundle);
            intent.setAction(action);
            context.startActivity(intent);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginReceiver.processDataForLogin: ", e.getMessage());
        }
    }

    /**
     * Sends ACTION_ELD_RESPONSE with the code and message only to the saved caller package.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach that app even while it is in the
     * stopped state.
     */
    public static void notifyResponseInLoginProcess(Context context, int code, String message)
    {
        try {
            Intent intent = new Intent();
            intent.setAction("ACTION_ELD_RESPONSE");
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Bundle extras = new Bundle();
            extras.putInt("code",code);
            extras.putString("message",message);
            intent.putExtras(extras);
            intent.setPackage(Utils.GetValue("packageName"));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginReceiver.processDataForLogin: ", e.getMessage());
        }
    }

    /**
     * Builds the same payload, flags and target as notifyResponseInLoginProcess. It is used for
     * the code 3 different-driver reply.
     */
    public static void notifyResponseDifferentDriverLogged(Context context, int code, String message)
    {
        try {
            Intent intent = new Intent();
            intent.setAction("ACTION_ELD_RESPONSE");
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Bundle extras = new Bundle();
            extras.putInt("code",code);
            extras.putString("message",message);
            intent.putExtras(extras);
            intent.setPackage(Utils.GetValue("packageName"));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginReceiver.processDataForLogin: ", e.getMessage());
        }
    }

    /**
     * Unlike the two methods above, this uses setFlags with FLAG_ACTIVITY_CLEAR_TOP and does not
     * add FLAG_INCLUDE_STOPPED_PACKAGES, so delivery to a stopped caller app is not requested.
     */
    public static void notifyResponseAlreadyLoggedDriver(Context context, int code, String message)
    {
        try {
            Intent intent = new Intent();
            intent.setAction("ACTION_ELD_RESPONSE");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle extras = new Bundle();
            extras.putInt("code",code);
            extras.putString("message",message);
            intent.putExtras(extras);
            intent.setPackage(Utils.GetValue("packageName"));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginReceiver.processDataForLogin: ", e.getMessage());
        }
    }

    /**
     * Replies with the logged user names in order, active driver first. The co-driver is listed
     * only when there is an active driver. For example, active "a" with co-driver "b" gives
     * ["a","b"]; with no active driver the list is empty, even if a co-driver is set.
     */
    private void driversInELD(Context context)
    {
        try {
            Intent intent = new Intent();
            intent.setAction("ACTION_DRIVERS_IN_ELD_RESPONSE");
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Bundle extras = new Bundle();
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            ArrayList<String> drivers = new ArrayList<>();
            if (activeDriver != null){
                drivers.add(activeDriver.getHosUserName());
                if (coDriver != null) {
                    drivers.add(coDriver.getHosUserName());
                }
            }
            extras.putStringArrayList("drivers",drivers);
            intent.putExtras(extras);
            intent.setPackage(Utils.GetValue("packageName"));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LoginReceiver.driversInELD: ", e.getMessage());
        }
    }
}
