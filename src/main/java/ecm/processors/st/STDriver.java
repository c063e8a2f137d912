/*
 * Drives an ST device through the StConnection library and feeds its reports into the app's ECM
 * data layer. A lazily created singleton builds a fresh StConnection on connect and passes it the
 * one shared message listener. That listener tracks connection state and turns type-1 report
 * messages into RPM, engine hours, speed, odometer and VIN values for ECMDataManager. It also
 * relays firmware upgrade status and progress to ConnectionManager. Firmware checks, downloads and
 * updates are requested through the connection, and these requests do nothing while no connection
 * object exists.
 */
package ecm.processors.st;

import android.content.pm.PackageManager;

import com.norlera.library.infrastructure.communication.ftdi.IUsbConnection;
import com.norlera.library.infrastructure.communication.ftdi.StConnection;
import com.norlera.library.infrastructure.models.IStMessage;
import com.norlera.library.infrastructure.models.ReportMessage;
import com.norlera.library.infrastructure.models.UpdateProgressMessage;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class STDriver {

    private static final String TAG = STDriver.class.getSimpleName();

    private static STDriver instance;
    // 0 while not connected, 2 once the connection succeeded
    private int connectionState;
    private String mAppVersion;
    private String mImei;
    /**
     * Null until the first connectDevice, and replaced by a new instance on each reconnect from
     * state 0.
     */
    private StConnection mStConnection;

    /**
     * The same listener object is handed to every StConnection this driver builds, so state
     * tracking and data handling stay identical across reconnects.
     */
    private IUsbConnection.MessageListener mMessageListener = new IUsbConnection.MessageListener() {
        @Override
        public void onStatusMessageReceived(IStMessage message) {
            try {
                // Only ReportMessage instances with message type 1 are decoded, and any other
                // message is dropped.
                if(message != null && message instanceof ReportMessage){
                    ReportMessage reportMessage = (ReportMessage) message;
                    if(reportMessage.getMessageType() == 1){
                        double value = reportMessage.getRpm();
                        if(value >= ProcessorsUtils.MIN_RPM && value < ProcessorsUtils.MAX_RPM) {
                            ECMDoubleValue ecmValue = new ECMDoubleValue(value);
                            ECMDataManager.getInstance().OnRPM(ecmValue, true);
                        }

                        // Engine hours are range-checked and forwarded as reported, with no unit
                        // conversion, unlike speed and odometer below.
                        double engineHours = Double.valueOf(reportMessage.getEngineHours());
                        if(engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                            ECMDoubleValue ecmDoubleValue = new ECMDoubleValue(engineHours);
                            ECMDataManager.getInstance().OnTotalEngineHours(ecmDoubleValue);
                        }

                        // Speed is converted to mph before the check, so MIN_SPEED and MAX_SPEED
                        // are compared against the converted value.
                        double speed = Utils.ConvertKmhToMPH(Double.valueOf(reportMessage.getSpeed()));
                        if(speed >= ProcessorsUtils.MIN_SPEED && speed < ProcessorsUtils.MAX_SPEED) {
                            ECMDoubleValue ecmDoubleValue = new ECMDoubleValue(speed);
                            ECMDataManager.getInstance().OnSpeed(ecmDoubleValue);
                        }

                        // The odometer is converted to miles first and only an upper bound is
                        // applied, so a zero reading still reaches ECMDataManager.
                        double valueOdometer = Utils.ConvertKmToMiles(Double.valueOf(reportMessage.getOdometer()));
                        if(valueOdometer < ProcessorsUtils.MAX_ODOMETER) {
                            ECMDoubleValue odometerDoubleValue = new ECMDoubleValue(valueOdometer);
                            ECMDataManager.getInstance().OnOdometer(odometerDoubleValue);
                        }

                        String vin = reportMessage.getVin();
                        // A VIN is forwarded only when its length exceeds MAX_VIN_LENGTH, and a
                        // null or shorter VIN is skipped.
                        if(vin != null && vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                            ECMStringValue ecmStringValue = new ECMStringValue(vin);
                            ECMDataManager.getInstance().OnVIN(ecmStringValue);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onStatusMessageReceived:", ex.getMessage());
            }
        }

        @Override
        public void onBootloaderMessageReceived(String response) {}

        @Override
        public void onConnectionClosed(boolean reconnect) {
            // Closed and failed connections both return to state 0, which lets the next
            // connectDevice build a new connection.
            connectionState = 0;
        }

        @Override
        public void onConnectionFailure() {
            connectionState = 0;
        }

        @Override
        public void onConnectionSuccess() {
            connectionState = 2;
        }

        @Override
        public void onException(Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("onException: ", e.getMessage());
        }

        @Override
        public void onReportMessageErrorReceived() {}

        @Override
        public void onResendMaximumAttemptExceeded() {}

        @Override
        public void onFirmwareUpgradeStatusChange(int status) {
            Utils.CreateECMLogFile("STDriver:onFirmwareUpgradeStatusChange: " + status);
            // Statuses 3, 10 and 2 end an upgrade and are reported back to the device with
            // sendUpdateResult, while the other listed codes only notify ConnectionManager. Any
            // unlisted code, for example 4, falls to the default branch and is treated as a failed
            // upgrade without sendUpdateResult.
            switch (status) {
                case 3:
                case 10:
                    ConnectionManager.getInstance().onFirmwareUpgradeFailed("");
                    mStConnection.sendUpdateResult(status);
                    Utils.CreateECMLogFile("FAILED : " + status);
                    break;

                case 2:
                    ConnectionManager.getInstance().onFirmwareUpgradeCompleted();
                    mStConnection.sendUpdateResult(status);
                    Utils.CreateECMLogFile("SUCCESS : " + status);
                    break;

                case 5:
                    ConnectionManager.getInstance().onFirmwareAvailable();
                    Utils.CreateECMLogFile("AVAILABLE : " + status);
                    break;

                case 6:
                    ConnectionManager.getInstance().onFirmwareNotNecessary();
                    Utils.CreateECMLogFile("NOT_NECESSARY : " + status);
                    break;

                case 7:
                    ConnectionManager.getInstance().onDownloadSuccessful();
                    Utils.CreateECMLogFile("DOWNLOAD_SUCCESSFUL : " + status);
                    break;

                case 8:
                    ConnectionManager.getInstance().onDownloadFailed("Download failed");
                    Utils.CreateECMLogFile("DOWNLOAD_FAILED : " + status);
                    break;

                default:
                    ConnectionManager.getInstance().onFirmwareUpgradeFailed("");
                    Utils.CreateECMLogFile("DEFAULT : " + status);
                    break;
            }
        }

        @Override
        public void onFirmwareUpdateProgress(UpdateProgressMessage message) {
            // Forwards the library's percentage to ConnectionManager unchanged.
            ConnectionManager.getInstance().onFirmwareUpgradeProgress(message.getProgressPercentage());
        }
    };


    /**
     * The first call creates the instance with empty version and IMEI and state 0, and no
     * connection is built until connectDevice. Any exception during creation is swallowed, so the
     * returned value may still be null.
     */
    public static STDriver getInstance() {
        try {
            if (instance == null) {
                instance = new STDriver();
                instance.mAppVersion = "";
                instance.mImei = "";
                instance.connectionState = 0;
            }
        } catch (Exception ignored) {}

        return instance;
    }


    /**
     * Reads the app's version name and the mobile ID, then builds the connection with the shared
     * listener. If the package lookup throws, the mobile ID lookup is skipped too. Both fields
     * then keep their previous values, which are empty on a fresh instance, and the connection is
     * still created with them.
     */
    private void initializeSDKSuntech() {
        String packageName = MyApplication.GetAppContext().getPackageName();
        try {
            mAppVersion = MyApplication.GetAppContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
            mImei = MySingleton.getInstance().getMobileId();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mStConnection = new StConnection(MyApplication.GetAppContext(), mMessageListener, packageName, mAppVersion, mImei, true, 2);
    }


    /**
     * Sends an informational entry through the Crashlytics error reporter before asking the
     * connection to check for an update.
     */
    public void checkFirmwareVersion() {
        if(mStConnection != null){
            Utils.SendErrorToFirebaseCrashlytics("STDriver:checkFirmwareVersion:", " Connection: OK");
            mStConnection.checkForUpdate();
        }
    }

    /**
     * Acts only in state 0: any old connection is closed before a new one is built. In state 2 the
     * call is ignored.
     */
    public void connectDevice() {
        if(connectionState == 0) {
            if(mStConnection != null) {
                mStConnection.closeConnection(true);
            }
            initializeSDKSuntech();
        }
    }

    /**
     * With a connection present, connectionState is not touched here, because only the listener
     * callbacks change it. Without a connection the state is forced to 0.
     */
    public void disconnectDevice() {
        if(mStConnection != null) {
            mStConnection.closeConnection(true);
        }
        else {
            connectionState = 0;
        }
    }

    public void downloadUpdate(){
        if(mStConnection != null) {
            mStConnection.downloadUpdate();
        }
    }

    /**
     * Returns an empty string until a connection exists.
     */
    public String getEsn() {
        if(mStConnection != null) {
            return mStConnection.getEsn();
        }
        return "";
    }

    /**
     * Returns the string form of the connection's last firmware update status, or an empty string
     * without a connection.
     */
    public String getFirmwareVersion(){
        if(mStConnection != null) {
            return String.valueOf(mStConnection.getLastFirmwareUpdateStatus());
        }
        return "";
    }

    /**
     * True only in state 2, which is set solely by onConnectionSuccess.
     */
    public boolean isConnected() {
        return connectionState == 2 ? true : false;
    }

    public void startFirmwareUpdate(){
        if(mStConnection != null){
            mStConnection.startFirmwareUpdate();
        }
    }

}
