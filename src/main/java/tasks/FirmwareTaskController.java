/*
 * Checks in the background, through the ConnectionManager singleton, whether a firmware upgrade is
 * available, and publishes a progress key before each stage. It returns 1 after clearing upgrade
 * state when no upgrade is offered and 2 after running the upgrade. It returns 0 after sending the
 * error message to Crashlytics when either step throws. Progress keys and the final status are
 * forwarded to the listener if one is set.
 */
package tasks;

import bussinessLogic.ECMLinkUpgradeBL;

import ecm.connection.ConnectionManager;

import interfaces.IDelegateFirmwareTaskControl;

import utils.Utils;

public class FirmwareTaskController extends AsyncTaskExecutorService<Void, String, Integer> {
    private IDelegateFirmwareTaskControl listener;

    private static final String TAG = "FirmwareTaskController";

    /**
     * These keys are progress values, not display text; the listener receives them through
     * onProgressUpdate.
     */
    private static final String CHECKING_NEW_FIRMWARE = "CHECKING_NEW_FIRMWARE";
    private static final String DOWNLOADING_FIRMWARE_FILE = "DOWNLOADING_FIRMWARE_FILE";

    @Override
    public Integer doInBackground(Void v) {
        try{
            publishProgress(CHECKING_NEW_FIRMWARE);
            if(!ConnectionManager.getInstance().isUpgradeFirmwareAvailable()){
                // Upgrade state is cleared only on the no-upgrade path, before returning 1.
                ECMLinkUpgradeBL.CleanECMLinkUpgrade();
                return 1;
            }else{
                // This key is published before upgradeFirmware runs, so the listener learns of the
                // download stage before the call returns.
                publishProgress(DOWNLOADING_FIRMWARE_FILE);
                ConnectionManager.getInstance().upgradeFirmware();
                return 2;
            }
        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG+".doInBackground: ", e.getMessage());
            return 0;
        }
    }

    @Override
    public void onPostExecute(Integer firmwareStatus) {
        if(listener!=null)
            listener.onPostExecute(firmwareStatus);
    }

    public void onProgressUpdate(String... values) {
        // Only the first progress value is forwarded; any further values are ignored.
        if(values!=null && values.length>0 && listener!=null)
            listener.onProgressUpdate(values[0]);
    }

    public void setListener(IDelegateFirmwareTaskControl listener) {
        this.listener = listener;
    }

}
