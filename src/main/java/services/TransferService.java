/*
 * Runs a transfer loop once started: a Handler fires every 60 seconds, counts transferServiceTime
 * down, and when it is zero starts threads that download pending DOWNLOAD transfers and upload
 * pending UNLOAD transfers through WebServiceControl. Static flags are checked before a pass
 * starts and cleared when it ends. Each pass works through its transfers in order and stops at the
 * first one that does not return code 1; code 2 for a known driver also logs that driver out.
 * onDestroy stops the loop and resets the counters.
 */
package services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;

import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.TransferBL;

import helios.hos.ui.activity.VsMainActivity;

import java.util.List;

import modelClasses.Transfer;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

import webServices.WebServiceControl;

public class TransferService extends Service {

    /**
     * Guards startService so repeated onStartCommand calls do not start a second loop; cleared in
     * onDestroy.
     */
    private static boolean isRunning;
    /**
     * Set to true by a pass once it finds work, and reset at the end of the pass whatever its
     * outcome; the tick skips starting a new pass while it is true.
     */
    private static boolean isDownloadingData;
    private static boolean isSendingData;
    private Handler handler;
    private static String TAG = "TransferService";

    /**
     * Countdown in ticks of one minute; while above zero a tick only decrements it. For example,
     * with 3 the first two ticks bring it to 2 and 1, and the third brings it to 0 and runs both
     * passes on that same tick.
     */
    public static int transferServiceTime;
    public static int countTransferFail = -1;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The decrement comes before the check, so a value of 1 lets transfers run on this
            // tick.
            if (transferServiceTime > 0)
                transferServiceTime--;

            try {
                if ((!isDownloadingData) && (transferServiceTime == 0)) {

                    Thread downloadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadData();
                        }
                    });

                    downloadThread.start();
                }

            } catch (Exception e) {
                // Only a failure to create or start the thread lands here; errors inside
                // downloadData are caught there.
                isDownloadingData = false;
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".mRunnable.run DownloadingData: ", e.getMessage());
            }

            try {
                if (!isSendingData && transferServiceTime == 0) {

                    Thread sendThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendData();
                        }
                    });

                    sendThread.start();
                }

            } catch (Exception e) {
                isSendingData = false;
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".mRunnable.run: sendData", e.getMessage());
            }

            // Reschedules itself every minute whether or not passes started, so the loop lasts
            // until onDestroy removes the callback.
            TransferService.this.handler.postDelayed(mRunnable, 60000);
        }
    };

    /**
     * Marks the driver as logged out, then opens a screen from the application context. If
     * GetDrivers returns exactly one driver afterwards, it opens the main screen
     * (PrincipalActivity, or VsMainActivity under the without-donuts config). Otherwise it opens
     * LoginActivity with the origin and server message as extras. Errors are only reported.
     */
    public static void Logout(Context context, int idDriver, String origen, String MessageForServer) {
        try {
            DriverBL.Logout(idDriver);

            Intent mIntent;

            if (DriverBL.GetDrivers().size() == 1) {

                if (!Utils.isWithoutDonutsConfig()) {
                    mIntent = new Intent(MyApplication.GetAppContext(), PrincipalActivity.class);
                } else {
                    MenuItem diagnosticMenuItem = VsMainActivity.diagnosticMenuItem;

                    mIntent = new Intent(MyApplication.GetAppContext(), VsMainActivity.class);
                }

                // NEW_TASK is required to start an activity from a non-activity context, and
                // CLEAR_TASK drops the existing back stack.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

            } else {
                mIntent = new Intent(MyApplication.GetAppContext(), LoginActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                mIntent.putExtra("origin", origen);
                mIntent.putExtra("MessageFromServer", MessageForServer);
            }

            context.startActivity(mIntent);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".Logout: ", e.getMessage());
        }
    }

    /**
     * Runs only when online. It executes each DOWNLOAD transfer in order and hands code-1 data to
     * processResponseFromDownload. Any other result stops the loop, leaving the remaining
     * transfers for a later pass.
     */
    public static void downloadData() {
        try {
            if (Utils.IsOnline()) {
                List<Transfer> ltransfer = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());

                if ((ltransfer != null) && ltransfer.size() > 0) {
                    int code = 0;
                    isDownloadingData = true;

                    for (int i = 0; i < ltransfer.size(); i++) {
                        Transfer t = ltransfer.get(i);
                        // Reset for each transfer so that a null response counts as a failure
                        // (code 0) and ends the pass.
                        code = 0;
                        ExecuteJsonResponse mResponseWS = WebServiceControl.ExecuteJSON(t);

                        if (mResponseWS != null) {
                            code = mResponseWS.getCode();
                        }

                        if (code == 1)
                            TransferBL.processResponseFromDownload(t, mResponseWS.getData());
                        else {
                            // Code 2 logs the driver out only when the transfer carries a non-zero
                            // driver id; either way the loop breaks.
                            if (code == 2 && t.getHosDriverId() != 0)
                                Logout(MyApplication.GetAppContext(), t.getHosDriverId(), "transfer", "");
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".downloadData: ", e.getMessage());
        }

        // Placed after the try/catch so that an exception still clears the flag and lets the next
        // tick start a new pass.
        isDownloadingData = false;
    }

    public static boolean isIsDownloadingData() {
        return isDownloadingData;
    }

    public static boolean isIsSendingData() {
        return isSendingData;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Mirrors downloadData for UNLOAD transfers. After each response it may also queue a
     * per-driver download. Processing uses the full pending list as well as the current transfer.
     */
    public static void sendData() {
        try {
            if (Utils.IsOnline()) {
                List<Transfer> lTransfers = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.UNLOAD.ordinal());
                List<Transfer> ltransfersByMotive;

                //Se sube la bitacora
                if (lTransfers != null && lTransfers.size() > 0) {

                    isSendingData = true;

                    ExecuteJsonResponse mResponseWS;
                    int code = 0;
                    String data = "";
                    int results = 0;

                    for (int i = 0; i < lTransfers.size(); i++) {
                        Transfer t = lTransfers.get(i);
                        code = 0;

                        mResponseWS = WebServiceControl.ExecuteJSON(t);

                        if (mResponseWS != null) {
                            code = mResponseWS.getCode();
                            data = mResponseWS.getData();
                            results = mResponseWS.getTransfers();
                            // Runs after every non-null response, using the current time in
                            // seconds.
                            EventBL.checkDataTransferDiagnostic(System.currentTimeMillis() / 1000, false); //Buscamos eventos p/diagnostico cuando ya se transfirio
                        }

                        //Si la subida fue correcta y results tiene el bit 1 activo, se crea una transferencia de descarga por conductor si no existe ya
                        ltransfersByMotive = TransferBL.GetTransfersByMotive(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal());
                        // For example, results 3 gives 3 & 1 = 1 and queues the download, while
                        // results 2 gives 0 and does not; the empty-list check keeps a second copy
                        // from being queued while one is pending.
                        if (code == 1 && (results & 1) == 1 && ltransfersByMotive != null && ltransfersByMotive.size() == 0) {
                            TransferBL.AddTransferToDownload(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal(), t.getHosDriverId());
                        }

                        if (code == 1) {
                            // The whole pending list is passed along with the current transfer and
                            // its response data.
                            TransferBL.processResponseFromUnload(t, data, lTransfers);
                        } else {
                            if (code == 2 && t.getHosDriverId() != 0)
                                Logout(MyApplication.GetAppContext(), t.getHosDriverId(), "transfer", "");
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".sendData: ", e.getMessage());
        }

        isSendingData = false;
    }

    private void startService() {
        try {
            if (!isRunning) {
                isRunning = true;

                if (handler != null) {
                    // Clears any callback left on an earlier handler before replacing it, so two
                    // loops cannot tick at once.
                    handler.removeCallbacks(mRunnable);
                }

                // new Handler() binds to the calling thread's Looper; onStartCommand runs on the
                // main thread, so ticks run there.
                handler = new Handler();
                // A delay of 0 makes the first tick run at once instead of a minute later.
                handler.postDelayed(mRunnable, 0);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".startService: ", e.getMessage());
        }
    }

    public TransferService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }
        isSendingData = false;
        transferServiceTime = 0;
        countTransferFail = 0;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startService();
        } catch (Exception e) {
        }

        // START_STICKY asks the system to recreate the service after it kills it; exceptions from
        // startService are swallowed here.
        return START_STICKY;
    }
}
