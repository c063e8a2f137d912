/*
 * Manages a connection to a USB-attached device and runs the firmware update flow over it. The
 * constructor fills a DeviceInfo with app and package details, then tries a MicroUsbConnection
 * and, if that finds no device, a FullUsbConnection; the connection that reports a device gets a
 * HandlerThread-backed StHandlerHandler as its update handler. Messages posted to that handler
 * update the shared DeviceInfo, the last update status and the listener. Updates need
 * checkForUpdate, downloadUpdate and startFirmwareUpdate in that order: each AsyncTask stores the
 * URL or file path that the next public call reads, and reports its progress through status codes
 * sent to the listener.
 */
package com.norlera.library.infrastructure.communication.ftdi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.norlera.library.Commands;
import com.norlera.library.Utilities;
import com.norlera.library.infrastructure.communication.web.IWebProvider;
import com.norlera.library.infrastructure.communication.web.ScutiWebProvider;
import com.norlera.library.infrastructure.models.CommandMessage;
import com.norlera.library.infrastructure.models.DeviceInfo;
import com.norlera.library.infrastructure.models.IStMessage;
import com.norlera.library.infrastructure.models.ReportMessage;
import com.norlera.library.infrastructure.models.UpdateCheckRequest;
import com.norlera.library.infrastructure.models.UpdateCheckResponse;
import com.norlera.library.infrastructure.models.UpdateProgressMessage;
import com.norlera.library.infrastructure.models.exceptions.NoEsnException;
import com.norlera.library.tools.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

public class StConnection extends LogMessengerAbstract
{
    private static final String TAG = "StConnection";
    private static final String UPDATER_THREAD_NAME = "UpdaterThread";
    /**
     * Final and built with the instance, so it is never null; closeConnection clears its contents
     * instead of replacing it, and the update-check task reads it on a background thread.
     */
    private final DeviceInfo mDeviceInfo = new DeviceInfo();
    private Context mContext;
    /**
     * These values pass data between update steps: a successful update check sets mDownloadFileUrl
     * and a successful download sets mUpdateFileName. Both stay null until then, and
     * closeConnection does not reset them.
     */
    private String mDownloadFileUrl, mUpdateFileName;
    private IUsbConnection.MessageListener mMessageListener;
    /**
     * Holds the code most recently given to setLastFirmwareUpdateStatus; it starts at 0 and
     * closeConnection does not reset it.
     */
    private int mLastFirmwareUpdateStatus = 0;
    /**
     * Read by each background task when it builds its ScutiWebProvider, so setEnvironment only
     * affects tasks started after it.
     */
    private int mEnvironment = 2;
    /**
     * Null until a connection attempt succeeds and again after closeConnection; the methods that
     * use it check for null first, either directly or through isDeviceNotConnected.
     */
    private IUsbConnection mUsbConnection;
    /**
     * Runs the posted firmware-update work and the connection's messages on the updater thread,
     * not on the caller's thread.
     */
    private StHandlerHandler mStHandler;
    private PreferenceHelper mPreferenceHelper;

    public StConnection(Context context, @NonNull IUsbConnection.MessageListener listener, String companyName, String eldAppVersion,
        String eSn, boolean useSamBusForEsn, int environment) {
        initialize(context);
        mContext = context;
        mMessageListener = listener;
        mDeviceInfo.setEldAppCompany(companyName);
        mDeviceInfo.setEldAppVersion(eldAppVersion);
        mPreferenceHelper = new PreferenceHelper(context);
        mEnvironment = environment;
        // The ESN argument is stored as the IMEI only inside this try, so if the package lookup
        // fails neither the API version nor the IMEI is set.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            mDeviceInfo.setStApiVersion(version);
            mDeviceInfo.setImei(eSn);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package Name not found, " + context.getPackageName(), e);
        }

        // Connecting happens last, so the listener can already receive onConnectionFailure before
        // the constructor returns.
        getConnection(listener, useSamBusForEsn);
    }

    /**
     * Calls downloadUpdate(mDownloadFileUrl) that loads
     * the mDownloadFileUrl from the checkForUpdate.  Generally checkForUpdate will get the
     * Download URL and this is called to submit it to the downloadUpdate.
     */
    public void downloadUpdate() {
        // mDownloadFileUrl is only set after an update check whose response carries a non-zero
        // firmware date.
        downloadUpdate(mDownloadFileUrl);
    }

    private void downloadUpdate(@NonNull String downloadUrl) {
        // The task runs off the calling thread, and its result goes into mUpdateFileName and the
        // update status, not into a return value.
        new DownloadUpdateAsyncTask(this).execute(downloadUrl);
    }

    /**
     * <pre>
     * Calls startFirmwareUpdate(mUpdateFileName).
     * Normally called after the downloadUpdate finishes
     * and you want to use the file that was downloaded to start the firmware upgrade.
     * downloadUpdate will automatically store the file name.  The application does not need
     * to do anything with the file.
     * </pre>
     */
    public void startFirmwareUpdate() {
        startFirmwareUpdate(mUpdateFileName);
    }

    /**
     * <pre>
     * Starts the firmware update using a firmware file stored in the raw resources folder.
     * </pre>
     * @param fwUpdateZebraFileRawFolderResId Raw resource id of the firmware update file.
     *
     * @see StConnection
     * @see Commands
     */
    public void startFirmwareUpdate(@RawRes int fwUpdateZebraFileRawFolderResId) {
        // prepareForInstallation returns true only when no device is attached, and it has already
        // reported that to the listener, so nothing else happens here.
        if (prepareForInstallation()) return;
        // The update runs on the updater thread, after prepareForInstallation has issued any
        // go-download command.
        mStHandler.post(new Runnable() {
            @Override
            public void run() {
                mUsbConnection.updateFirmware(fwUpdateZebraFileRawFolderResId);
            }
        });
    }

    private void startFirmwareUpdate(@NonNull String updateFileName) {
        if (prepareForInstallation()) return;
        mStHandler.post(new Runnable() {
            @Override
            public void run() {
                mUsbConnection.updateFirmware(updateFileName);
            }
        });
    }

    private boolean getUsbConnection(IUsbConnection usbConnection, IUsbConnection.MessageListener messageListener, boolean useSamBusForEsn) {
        boolean isConnected;
        // Each candidate is initialized and then probed, and only a candidate that reports a
        // device is kept, so a failed candidate leaves every field untouched.
        usbConnection.initialize(mContext, useSamBusForEsn);
        isConnected = usbConnection.IsDeviceConnected();
        if (isConnected) {
            // A new thread and handler are created for each successful connection; closeConnection
            // quits this looper.
            HandlerThread updaterThread = new HandlerThread(UPDATER_THREAD_NAME);
            updaterThread.start();
            mStHandler = new StHandlerHandler(updaterThread.getLooper());
            mUsbConnection = usbConnection;
            // Logging, the listener and the update handler are all set before requestConnection is
            // called.
            mUsbConnection.enableLogger(true);
            mUsbConnection.setMessageListener(messageListener);
            mUsbConnection.setUpdateHandler(mStHandler);
            mUsbConnection.requestConnection();
        }
        return isConnected;
    }

    private boolean isDeviceNotConnected() {
        // True when no connection was made, when it was closed, or when the device no longer
        // reports itself as connected.
        return (mUsbConnection == null || !mUsbConnection.IsDeviceConnected());
    }

    private boolean isInNormalMode() {
        // Defaults to false when there is no connection.
        boolean isInNormalMode = false;
        if(mUsbConnection != null) {
            isInNormalMode = mUsbConnection.isInNormalMode();
            Log.d(TAG, "isInNormalMode = " + isInNormalMode);
        }
        return isInNormalMode;
    }

    /**
     * <pre>
     * If the device is not detected, reports an exception to the listener and returns true.
     * If in Normal Mode, sends the go download command.
     * </pre>
     * @return True if the device is not detected, false otherwise.
     */
    private boolean prepareForInstallation() {
        if (isDeviceNotConnected()) {
            mMessageListener.onException(new Exception("Device not detected."));
            return true;
        }

        // In normal mode the go-download command is sent before the update. In bootloader mode no
        // command is sent. sendCommand does not record go-download as the last sent command.
        if (isInNormalMode()) {
            logMessage(TAG, "In Normal Mode");
            sendCommand(Commands.getGoDownloadCommand());
        } else {
            logMessage(TAG, "In Bootloader Mode");
        }
        return false;
    }

    private void setDeviceInfoEsn(String esn) {
        if (mDeviceInfo != null) {
            mDeviceInfo.setEsn(esn);
        }
    }

    private void setDeviceInfoFwVersion(String response) {
        // Takes the first underscore followed by three digits. For example, a message containing
        // "V_123" gives 123, and "_1234" also gives 123 because only three digits are matched.
        // With no match the stored version stays as it was.
        Pattern fwVersionRegex = Pattern.compile("\\_\\d{3}");
        Matcher fwVersionMatcher = fwVersionRegex.matcher(response);
        if (fwVersionMatcher.find()) {
            String fwVersion = fwVersionMatcher.group();
            if (mDeviceInfo != null) {
                mDeviceInfo.setCurrentFirmwareVersion(Integer.parseInt(fwVersion.substring(1)));
            }
        }
    }

    private void setDeviceInfoVin(String vin) {
        if (mDeviceInfo != null) {
            mDeviceInfo.setVin(vin);
        }
    }

    private void setLastFirmwareUpdateStatus(int lastStatus) {
        // Every status change, whether it comes from the tasks on the main thread or from the
        // handler on the updater thread, passes through here and is forwarded to the listener.
        mLastFirmwareUpdateStatus = lastStatus;
        if (mMessageListener != null) {
            mMessageListener.onFirmwareUpgradeStatusChange(mLastFirmwareUpdateStatus);
        }
        Log.d(TAG, "Setting last update status to, " + Utilities.getUpdateStatusText(lastStatus));
    }

    private void stMessageReceived(IStMessage msg) {
        // Report messages carry the ESN and VIN. Command messages carry the firmware version in
        // their text and reset the connection's resend counter. Every message, of either kind or
        // neither, then goes to the listener.
        if (msg instanceof ReportMessage)
        {
            ReportMessage reportMessage = (ReportMessage) msg;
            setDeviceInfoEsn(reportMessage.getDeviceId());
            setDeviceInfoVin(reportMessage.getVin());
        }
        else if (msg instanceof  CommandMessage)
        {
            setDeviceInfoFwVersion(msg.toString());
            // Copied to a local so that closeConnection setting the field to null between the
            // check and the call, from another thread, does not affect this call.
            IUsbConnection usbConnection = mUsbConnection;
            if (usbConnection != null) {
                usbConnection.resetResendCommandCount();
            }
        }
        if (mMessageListener != null) {
            mMessageListener.onStatusMessageReceived(msg);
        }
    }

    /**
     * <pre>
     * Asks the server whether a firmware update is available for the attached device.  The result is reported
     * through the firmware update status; if an update exists, its download URL is stored for downloadUpdate.
     * </pre>
     * @see Commands
     */
    public void checkForUpdate() {
        if(mDeviceInfo != null) {
            // The task sets status 4 before the request and one of 10, 5 or 6 when it finishes.
            new CheckForUpdateAsyncTask(this).execute(mDeviceInfo);
        } else {
            mMessageListener.onException(new NoEsnException());
        }
    }

    public void closeConnection(boolean isChangingDevice) {
        if (mUsbConnection != null) {
            // Once the field is set to null, later calls see no device. quitSafely lets messages
            // that are already due run before the updater thread stops.
            mUsbConnection.closeConnection(isChangingDevice);
            mUsbConnection = null;
        }
        if (mStHandler != null) {
            mStHandler.getLooper().quitSafely();
        }
        // Only the device info is cleared; the last status, the download URL and the file name are
        // kept.
        mDeviceInfo.clear();
    }

    public void getConnection(IUsbConnection.MessageListener messageListener, boolean useSamBusForEsn) {
        // Micro USB is tried first, and full USB only if that finds no device. Each successful
        // attempt builds its own handler thread.
        boolean isConnected = getUsbConnection(new MicroUsbConnection(), messageListener, useSamBusForEsn);
        if (!isConnected) {
            isConnected = getUsbConnection(new FullUsbConnection(), messageListener, useSamBusForEsn);
        }

        if (!isConnected) {
            messageListener.onConnectionFailure();
        }
    }

    /**
     * <pre>
     * Gets the ESN reported by the attached device.
     * </pre>
     * @return The ESN of the device currently attached, or an empty string if there is no device info.
     */
    public String getEsn() {
        if (mDeviceInfo == null) return "";
        return mDeviceInfo.getEsn();
    }

    /**
     * <pre>
     * Returns the last firmware update status that was set during the update process.
     * </pre>
     * @return The last firmware update status, 0 if no status was set yet.
     */
    public int getLastFirmwareUpdateStatus() {
        return mLastFirmwareUpdateStatus;
    }

    /**
     * <pre>
     * Returns the last command sent to the device.
     * </pre>
     * @return A string representation of the last command sent to the device.
     */
    public String getLastSentCommand() {
        if (mUsbConnection != null) {
            return mUsbConnection.getLastSentCommand();
        }
        return null;
    }

    /**
     * <pre>
     * The method will send the incoming command to the end device to execute the command or retrieve data.
     * </pre>
     * @param command The command, as a String to execute on the device. Any data needed to execute the command should be embedded in the command String.
     */
    public void sendCommand(String command) {
        if (isDeviceNotConnected()) {
            mMessageListener.onException(new Exception("Device not detected."));
            return;
        }
        // Go-download, VIN and date-time commands are sent but not recorded, so getLastSentCommand
        // still returns the command before them. For example, a "VIN=..." command leaves the
        // recorded command unchanged.
        if (!Commands.getGoDownloadCommand().contentEquals(command) &&
                !command.contains("VIN=") &&
                !command.contains("DATETIME=")) {
            mUsbConnection.setLastSentCommand(command);
        }
        mUsbConnection.sendStCommand(command);
    }

    public void sendUpdateResult(int updateResult) {
        // The result is posted asynchronously; the task later sets status 11 on an HTTP 200 reply
        // and 12 otherwise.
        new UpdateResultAsyncTask(this).execute(updateResult);
        // A result of 2 records the time of the update
        if (updateResult == 2) {
            // The stored timestamp is sent with the next update check, which sends 0 when none was
            // ever stored.
            mPreferenceHelper.setLongPreference("last_updated_timestamp", Calendar.getInstance().getTimeInMillis());
        }
    }

    public void setEnvironment(int environment)
    {
        this.mEnvironment = environment;
    }

    public void setLastSentCommand(String command) {
        if (mUsbConnection != null) {
            mUsbConnection.setLastSentCommand(command);
        }
    }

    public void startReceivingMessages() {
        if (mUsbConnection != null) {
            mUsbConnection.startReceivingMessages();
        }
    }

    public void stopReceivingMessages() {
        if (mUsbConnection != null) {
            mUsbConnection.stopReceivingMessages();
        }
    }

    public void unregisterReceivers() {
        if (mUsbConnection != null) {
            mUsbConnection.unRegisterReceivers();
        }
    }

    public static class CheckForUpdateAsyncTask extends AsyncTask<DeviceInfo, Void, UpdateCheckResponse> {
        /**
         * A weak reference lets the task finish without keeping the StConnection alive; each
         * callback here checks get() for null before using it.
         */
        private WeakReference<StConnection> mStConnectionWeakReference;

        public CheckForUpdateAsyncTask(StConnection stConnection) {
            mStConnectionWeakReference = new WeakReference<>(stConnection);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (mStConnectionWeakReference != null && mStConnectionWeakReference.get() != null) {
                // Status 4 is set on the main thread before the request starts.
                mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(4);
            }
        }

        @Override
        public UpdateCheckResponse doInBackground(@NonNull DeviceInfo... deviceInfos) {
            UpdateCheckResponse updateCheckResponse = null;
            // Only the first DeviceInfo passed to execute is used.
            DeviceInfo deviceInfo = deviceInfos[0];
            if (mStConnectionWeakReference != null
                    && mStConnectionWeakReference.get() != null
                    && deviceInfo != null) {
                ScutiWebProvider webProvider = new ScutiWebProvider(mStConnectionWeakReference.get().mEnvironment);
                // The current wall-clock time and the stored last-update timestamp, 0 if never
                // set, go in one request together with the device fields.
                updateCheckResponse = webProvider.checkForUpdate(new UpdateCheckRequest(
                        deviceInfo.getEsn(),
                        deviceInfo.getImei(),
                        deviceInfo.getCurrentFirmwareVersion(),
                        mStConnectionWeakReference.get().mPreferenceHelper.getLongPreference(
                                "last_updated_timestamp", 0L),
                        deviceInfo.getVin(),
                        System.currentTimeMillis(),
                        deviceInfo.getEldAppCompany(),
                        deviceInfo.getEldAppVersion(),
                        deviceInfo.getStApiVersion()));
            }
            return updateCheckResponse;
        }

        @Override
        public void onPostExecute(UpdateCheckResponse updateCheckResponse) {
            super.onPostExecute(updateCheckResponse);
            if (mStConnectionWeakReference != null && mStConnectionWeakReference.get() != null) {
                if (mStConnectionWeakReference.get().mMessageListener != null) {
                    // A null response, from a failed request or a missing connection, gives 10. A
                    // non-zero firmware date gives 5 and stores the download URL. Zero gives 6.
                    // Nothing is set while the listener is null.
                    if (updateCheckResponse == null) {
                        mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(10);
                    } else if (updateCheckResponse.getFirmwareUpdatedDate() != 0L) {
                        mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(5);
                        mStConnectionWeakReference.get().mDownloadFileUrl = updateCheckResponse.getFirmwareFileUrl();
                    } else {
                        mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(6);
                    }
                }
            }
        }
    }

    public static class DownloadUpdateAsyncTask extends AsyncTask<String, Void, String> {
        WeakReference<StConnection> mStConnectionWeakReference;

        public DownloadUpdateAsyncTask(StConnection stConnection) {
            mStConnectionWeakReference = new WeakReference<>(stConnection);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (mStConnectionWeakReference != null && mStConnectionWeakReference.get() != null) {
                // Status 9 is set before the download starts.
                mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(9);
            }
        }

        @Override
        public String doInBackground(String... strings) {
            String downloadUrl = strings[0];
            IWebProvider webProvider = new ScutiWebProvider(mStConnectionWeakReference.get().mEnvironment);
            try {
                byte[] body = webProvider.downloadUpdateFile(downloadUrl);
                if (body != null) {
                    // The file name is the part after the last slash, so ".../fw/update_123.bin"
                    // gives "update_123.bin". A URL with no slash uses the whole string, because
                    // lastIndexOf returns -1 and -1 + 1 is 0.
                    String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
                    // The file is saved in the app's external downloads directory, and an existing
                    // file with the same name is overwritten.
                    String filePath = mStConnectionWeakReference.get().mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
                    File downloadFile = new File(filePath);//Create a new file
                    // If the file neither exists nor can be created, the method returns null
                    // without logging anything.
                    if (downloadFile.exists() || downloadFile.createNewFile()) {
                        try (FileOutputStream fileOutput = new FileOutputStream(downloadFile)) {
                            fileOutput.write(body);
                        }
                        return filePath;
                    }
                } else {
                    // A null body is turned into an exception so that it is logged like other
                    // failures and also gives null.
                    throw new Exception();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error downloading file.  " + e.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(String downloadFileName) {
            super.onPostExecute(downloadFileName);
            if (mStConnectionWeakReference != null && mStConnectionWeakReference.get() != null) {
                // A path gives status 7 and is stored for startFirmwareUpdate; null gives 8.
                if (downloadFileName != null) {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(7);
                    mStConnectionWeakReference.get().mUpdateFileName = downloadFileName;
                } else {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(8);
                }
            }
        }
    }

    public static class UpdateResultAsyncTask extends AsyncTask<Integer, Void, Response> {
        private WeakReference<StConnection> mStConnectionWeakReference;

        public UpdateResultAsyncTask(StConnection stConnection) {
            mStConnectionWeakReference = new WeakReference<>(stConnection);
        }

        @Override
        public Response doInBackground(@NonNull Integer... integers) {
            IWebProvider webProvider = new ScutiWebProvider(mStConnectionWeakReference.get().mEnvironment);
            Response response = null;
            try {
                response = webProvider.sendUpdateResult(integers[0], mStConnectionWeakReference.get().mDeviceInfo, "");
            } catch (IOException e) {
                Log.e(TAG, "Error sending update result.  ", e);
            }
            if (response != null) {
                Log.d(TAG, "Update Check Response = " + response.toString());
            }
            return response;
        }

        @Override
        public void onPostExecute(Response response) {
            super.onPostExecute(response);
            if (mStConnectionWeakReference != null && mStConnectionWeakReference.get() != null) {
                if (mStConnectionWeakReference.get().mMessageListener != null) {
                    // Only HTTP 200 counts as success; any other code, including other 2xx codes,
                    // gives 12.
                    if (response != null && response.code() == 200) {
                        mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(11);
                    } else {
                        mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(12);
                    }
                }
            }
        }
    }

    /**
     * Non-static so that it can call the connection's private methods; it runs on the updater
     * thread's looper.
     */
    public class StHandlerHandler extends Handler {
        private StHandlerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle msgBundle;
            switch (msg.what) {
                // Progress text and percentage, which default to an empty string and 0 when
                // absent.
                case 1:
                    msgBundle = msg.getData();
                    UpdateProgressMessage updateStatus = new UpdateProgressMessage(msgBundle.getString("ProgressDescription", ""), msgBundle.getInt("ProgressPercentage", 0));
                    mMessageListener.onFirmwareUpdateProgress(updateStatus);
                    break;
                // A new update status, which defaults to 0 when the key is missing.
                case 2:
                    msgBundle = msg.getData();
                    setLastFirmwareUpdateStatus(msgBundle.getInt("FirmwareUpdateStatus", 0));
                    break;
                // A serialized device message stored under the "StMessage" key. Any other message
                // code is ignored.
                case 3:
                    IStMessage stMessage = (IStMessage) msg.getData().getSerializable("StMessage");
                    stMessageReceived(stMessage);
                    break;
            }
        }
    }
}
