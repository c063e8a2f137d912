/*
 * Links a tracker SDK's TrackerManager to the app. The singleton registers itself as both the
 * SDK's request and response callbacks and its BLE connection observer. connectDevice queues a
 * connection. When the device reports ready, syncTracker asks for tracker info, and its reply
 * stores the serial number and firmware version and then gets the VIN one of two ways, depending
 * on product. Live telemetry events are range-checked, forwarded to ECMDataManager and then
 * acknowledged. Trouble-code replies become a DTC passed to ConnectionManager, and firmware-update
 * progress is relayed there too. Failed info replies send the same request again.
 */
package ecm.processors.pt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.BaseResponse;
import com.pt.sdk.DTCParam;
import com.pt.sdk.DateTimeParam;
import com.pt.sdk.SystemVar;
import com.pt.sdk.TSError;
import com.pt.sdk.TrackerManager;
import com.pt.sdk.TrackerManagerCallbacks;
import com.pt.sdk.VehicleDiagTroubleCode;
import com.pt.sdk.request.GetDiagTroubleCodes;
import com.pt.sdk.request.GetSystemVar;
import com.pt.sdk.request.GetTrackerInfo;
import com.pt.sdk.request.GetVehicleInfo;
import com.pt.sdk.request.inbound.SPNEventRequest;
import com.pt.sdk.request.inbound.StoredTelemetryEventRequest;
import com.pt.sdk.request.inbound.TelemetryEventRequest;
import com.pt.sdk.response.ClearDiagTroubleCodesResponse;
import com.pt.sdk.response.ClearStoredEventsResponse;
import com.pt.sdk.response.ConfigureSPNEventResponse;
import com.pt.sdk.response.GetDiagTroubleCodesResponse;
import com.pt.sdk.response.GetStoredEventsCountResponse;
import com.pt.sdk.response.GetSystemVarResponse;
import com.pt.sdk.response.GetTrackerInfoResponse;
import com.pt.sdk.response.GetVehicleInfoResponse;
import com.pt.sdk.response.RetrieveStoredEventsResponse;
import com.pt.sdk.response.SetSystemVarResponse;
import com.pt.sdk.response.outbound.AckEvent;
import com.pt.sdk.response.outbound.AckSPNEvent;
import com.pt.ws.TrackerInfo;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.ArrayList;
import java.util.List;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;

import no.nordicsemi.android.ble.observer.ConnectionObserver;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class PTSdkDriver implements TrackerManagerCallbacks, ConnectionObserver {
    private static final String TAG = "PTSdkDriver";

    /**
     * Application context. It is set once in getInstance and passed to the SDK for its firmware
     * update calls.
     */
    private Context context;
    private static PTSdkDriver instance;
    private TrackerManager mTracker;
    /**
     * Both stay empty strings until a GetTrackerInfo reply with status 0 arrives.
     */
    private String firmwareVersion, serialNumber;
    //---------------------------------------------------------------------------------------------
    public static PTSdkDriver getInstance() {
        // Callbacks and the observer are registered before the instance is returned, so no reply
        // to a request sent through it is missed.
        if (instance == null) {
            instance = new PTSdkDriver();
            instance.context = MyApplication.GetAppContext();
            instance.mTracker = new TrackerManager(instance.context);
            instance.mTracker.setTrackerManagerCallbacks(instance);
            instance.mTracker.setConnectionObserver(instance);
            instance.firmwareVersion = "";
            instance.serialNumber = "";
        }
        return instance;
    }

    //---------------------------------------------------------------------------------------------
    public void SyncVehicleInfo()
    {
        GetVehicleInfo req = new GetVehicleInfo();
        // No per-request handlers are passed. The reply comes back through
        // onResponse(GetVehicleInfoResponse).
        mTracker.sendRequest(req, null, null);
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onDeviceConnected(@NonNull BluetoothDevice device) {
        String address = device.getAddress();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onDeviceConnecting(@NonNull BluetoothDevice device) {
        String address = device.getAddress();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onDeviceDisconnected(@NonNull BluetoothDevice device, int reason) {
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {
        String address = device.getAddress();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onDeviceFailedToConnect(@NonNull BluetoothDevice device, int reason) {
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onDeviceReady(@NonNull BluetoothDevice device) {
        // Of the connection callbacks, only this one starts work: a ready device begins the info
        // chain. The others just read the address or do nothing.
        String address = device.getAddress();
        syncTracker();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onFileUpdateCompleted(String deviceType) {
        // The three file-update callbacks pass the result, failure cause and progress to
        // ConnectionManager. The started and firmware-state callbacks do nothing.
        ConnectionManager.getInstance().onFirmwareUpgradeCompleted();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onFileUpdateFailed(String deviceType, TSError error) {
        ConnectionManager.getInstance().onFirmwareUpgradeFailed(error.mCause);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onFileUpdateProgress(String deviceType, int progress) {
        ConnectionManager.getInstance().onFirmwareUpgradeProgress(progress);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onFileUpdateStarted(String deviceType, String version) {

    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onFwUpdated(String deviceType, TrackerInfo mTi) {
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onFwUptodate(String deviceType) {
    }
    //---------------------------------------------------------------------------------------------
    public void syncTracker()
    {
        Log.i(TAG, "Get Tracker info ...");
        GetTrackerInfo getDiTi = new GetTrackerInfo();
        // The reply arrives in onResponse(GetTrackerInfoResponse), which carries on the sync
        // chain.
        mTracker.sendRequest(getDiTi, null, null);
    }
    //---------------------------------------------------------------------------------------------
    public void connectDevice(BluetoothDevice device)
    {
        try {
            // Connects directly rather than waiting for the device to show up (autoConnect false).
            // A failed attempt is retried 3 times with a 100 ms delay. enqueue only queues the
            // request, so failure is not reported here.
            this.mTracker.connect(device).useAutoConnect(false).retry(3, 100).enqueue();
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".connectDevice: ", e.getMessage());
        }
    }
    //---------------------------------------------------------------------------------------------
    public void disconnectDevice()
    {
        try {
            // Also only queued. The result comes through onDeviceDisconnected.
            this.mTracker.disconnect().enqueue();
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".disconnectDevice: ", e.getMessage());
        }
    }
    //---------------------------------------------------------------------------------------------
    public void getDTCCodes() {
        GetDiagTroubleCodes request = new GetDiagTroubleCodes();
        // Codes come back in onResponse(GetDiagTroubleCodesResponse) and are passed to
        // ConnectionManager.
        mTracker.sendRequest(request, null, null);
    }
    //---------------------------------------------------------------------------------------------
    public String getFirmwareVersion() {
        return firmwareVersion;
    }
    //---------------------------------------------------------------------------------------------
    public String getSerialNumber() {
        return serialNumber;
    }
    //---------------------------------------------------------------------------------------------
    public boolean isConnected() {
        try {
            // Any SDK exception is reported and treated as not connected.
            return this.mTracker.isConnected();
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".isConnected: ", e.getMessage());
            return false;
        }
    }
    //---------------------------------------------------------------------------------------------
    public boolean isUpgradeFirmwareAvailable() {
        try {
            // Any exception is reported and counts as no update available.
            return this.mTracker.isUpdateAvailable(context);
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".isUpgradeFirmwareAvailable: ", e.getMessage());
            return false;
        }
    }
    //---------------------------------------------------------------------------------------------
    public void upgradeFirmware() {
        try {
            // Progress and outcome are relayed by the onFileUpdate callbacks above.
            this.mTracker.update(context);
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".upgradeFirmware: ", e.getMessage());
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onResponse(String deviceType, GetTrackerInfoResponse response) {
        try {
            // Status 0 is treated as success. A null or failed reply sends GetTrackerInfo again,
            // so the request repeats until one succeeds.
            if(response != null && response.getStatus() == 0) {
                TrackerInfo mTi = response.mTi;
                this.serialNumber = mTi.SN;
                this.firmwareVersion = mTi.mvi.text;

                String prod = mTi.product;
                // Products whose name contains "30" take the VIN from this reply and then request
                // PERIODIC_EVENT_GAP, whose reply onResponse(GetSystemVarResponse) ignores. Other
                // products request vehicle info instead.
                if (prod.contains("30")) {
                    if (response.containsKey(BaseResponse.Key.VIN)) {
                        String vin = response.getValue(BaseResponse.Key.VIN);
                        if (!TextUtils.isEmpty(vin)) {
                            // Asterisks become spaces and the ends are trimmed, e.g. "ABC123**"
                            // becomes "ABC123  " and then "ABC123". An asterisk in the middle
                            // stays as a space.
                            if (vin != null && vin.length() > 0)
                                vin = vin.replace('*', ' ').trim();
                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                        }
                    }

                    GetSystemVar periodicReq = new GetSystemVar(SystemVar.PERIODIC_EVENT_GAP);
                    mTracker.sendRequest(periodicReq, null, null);
                } else
                    SyncVehicleInfo();
            }
            else
                syncTracker();
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".requestDeviceInfo: ", e.getMessage());
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onResponse(String deviceType, GetStoredEventsCountResponse mResp) {
        // required but will not be used
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onResponse(String deviceType, RetrieveStoredEventsResponse mResp) {
        // required but will not be used
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onResponse(String deviceType, GetSystemVarResponse mResp) {
        // required but will not be used
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onResponse(String deviceType, SetSystemVarResponse mResp) {
        // required but will not be used
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onResponse(String deviceType, GetDiagTroubleCodesResponse response) {
        // Replies with a non-zero status are ignored and not requested again.
        if(response.getStatus() == 0) {
            VehicleDiagTroubleCode mDTC = response.mDTC;


            // Stays UNKNOWN for any other bus type. In that case an empty list is still sent,
            // along with the MIL flag.
            int protocol = Core.ECMBusType.UNKNOWN.ordinal();
            boolean stat = mDTC.mDtc.mil;
            List<String> dtc_uniques = new ArrayList<>();
            List<DTCItem> list = new ArrayList<>();

            DTCParam.BusType busType = mDTC.mDtc.busType;
            // J1708 and J1939 codes are hex strings decoded by Utils into SPN, FMI and occurrence
            // count. Codes with an empty SPN are skipped. Only the first code for each SPN is
            // kept, even if a later one has a different FMI.
            if(busType == DTCParam.BusType.J1708 || busType == DTCParam.BusType.J1939)
            {
                protocol = (busType == DTCParam.BusType.J1708) ? Core.ECMBusType.J1708.ordinal() : Core.ECMBusType.J1939.ordinal();
                for (String dtc : mDTC.mDtc.codes)
                {
                    String spn = Utils.getSPNFromHexDTC(dtc);
                    if(spn.length() > 0 && !dtc_uniques.contains(spn))
                    {
                        dtc_uniques.add(spn);
                        int fmi = Utils.getFMIFromHexDTC(dtc);
                        int occurences = Utils.getCountFromHexDTC(dtc);
                        list.add(new DTCItem(spn, fmi, occurences, System.currentTimeMillis()));
                    }
                }
            }
            else if(busType == DTCParam.BusType.OBD_II)
            {
                // OBD-II codes are kept as text, with FMI -1 and count 0, and are deduplicated on
                // the whole code string.
                protocol = Core.ECMBusType.ODBII.ordinal();
                for (String dtc : mDTC.mDtc.codes)
                {
                    if(!dtc_uniques.contains(dtc))
                    {
                        dtc_uniques.add(dtc);
                        list.add(new DTCItem(dtc, -1, 0, System.currentTimeMillis()));
                    }
                }
            }

            // All items get the time at which this reply was handled, not a time from the device.
            DTC data = new DTC(protocol, stat, list);
            ConnectionManager.getInstance().updateDTCCodes(data);
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onResponse(String deviceType, ClearDiagTroubleCodesResponse mResp) {
        // required but will not be used
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onResponse(String deviceType, ConfigureSPNEventResponse mResp) {
        // required but will not be used
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onResponse(String deviceType, ClearStoredEventsResponse mResp) {
        // required but will not be used
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onResponse(String deviceType, GetVehicleInfoResponse response) {
        // Same retry rule as tracker info: a null or failed reply sends GetVehicleInfo again.
        if(response != null && response.getStatus() == 0) {
            String vin = response.mVi.VIN;
            if (!TextUtils.isEmpty(vin)) {
                if (vin != null && vin.length() > 0)
                    vin = vin.replace('*', ' ').trim();
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
            }
        }
        else
            SyncVehicleInfo();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onRequest(String deviceType, StoredTelemetryEventRequest mReq) {
        // required but will not be used
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onRequest(String deviceType, TelemetryEventRequest request) {
        try {
            if(request.mType.equals(BaseRequest.Type.EVENT.value())) {
                String live_event = request.getValue(BaseRequest.Key.LIVE_EVENT);
                // A missing or empty LIVE_EVENT counts as live (1). Non-live events skip the
                // readings but are still acknowledged below. Non-numeric text throws and is
                // caught, and the ack is still sent.
                int val = ((live_event == null || live_event.isEmpty()) ? 1 : Integer.valueOf(live_event));
                if(val == 1)
                {
                    double rpm=0.0, speed=0.0, odometer=0.0, totalEngineHours=0.0;
                    String ecm = "ECM data:";
                    String str_value;
                    double temp_value;

                    str_value = request.getValue(BaseRequest.Key.ENG_HOURS);
                    // Each reading is written to the log text before its range check, so
                    // out-of-range values are logged but not forwarded.
                    if (!str_value.isEmpty()) {
                        temp_value = Double.valueOf(str_value);
                        ecm += " ENG_HOURS = " + temp_value;
                        if (!request.mTm.obd2.isAvailable) {
                            // Without OBD-II, engine hours need at least 1.0. With OBD-II, 0.0 is
                            // accepted. Both cap below 100000.
                            if (temp_value >= 1.0 && temp_value < 100000.0) {
                                totalEngineHours = temp_value;
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(totalEngineHours));
                            }
                        } else {
                            if (temp_value >= 0.0 && temp_value < 100000.0) {
                                totalEngineHours = temp_value;
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(totalEngineHours));
                            }
                        }
                    }

                    str_value = request.getValue(BaseRequest.Key.ODO);
                    if (!str_value.isEmpty()) {
                        temp_value = Double.valueOf(str_value);
                        ecm += " ODO = " + temp_value;
                        if (!request.mTm.obd2.isAvailable) {
                            if (temp_value >= 1.0 && temp_value < 10000000) {
                                // The odometer is converted from km to miles. The OBD-II path
                                // forwards it through OnOdometerWithVisual instead of OnOdometer.
                                // The minimum follows the same 1.0 versus 0.0 rule as engine
                                // hours.
                                odometer = Utils.ConvertKmToMiles(temp_value);
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                            }
                        } else {
                            if (temp_value >= 0.0 && temp_value < 10000000) {
                                odometer = Utils.ConvertKmToMiles(temp_value);
                                ECMDataManager.getInstance().OnOdometerWithVisual(new ECMDoubleValue(odometer));
                            }
                        }
                    }

                    str_value = request.getValue(BaseRequest.Key.RPM);
                    if (!str_value.isEmpty()) {
                        temp_value = Double.valueOf(str_value);
                        ecm += " RPM = " + temp_value;
                        // RPM is forwarded only from 0 up to, but not including, 4000.
                        if (temp_value >= 0.0 && temp_value < 4000.0) {
                            rpm = temp_value;
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                        }
                    }

                    str_value = request.getValue(BaseRequest.Key.VELO);
                    if (!str_value.isEmpty()) {
                        temp_value = Double.valueOf(str_value);
                        ecm += " SPEED = " + temp_value;
                        if (temp_value >= 0.0 && temp_value <= 255.0) {
                            // Speed is accepted from 0 to 255 inclusive, converted, and then cut
                            // to a whole number, e.g. a converted 62.9 is forwarded as 62.0.
                            speed = (int) Utils.ConvertKmhToMPH(temp_value);
                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                        }
                    }

                    if (!ecm.equals("ECM data:")) {
                        // A log entry is written only when at least one field was present, even if
                        // every value was out of range.
                        Utils.CreateECMLogFile(ecm);
                    }
                }
            }
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".requestEvents: ", e.getMessage());
        }

        // In its own try block, so the ack goes out even when the readings above failed to parse.
        // It echoes the event's SEQ and DATE with status 0.
        try {
            DateTimeParam mDateTime = request.mTm.mDateTime;
            String seq = request.getValue(BaseRequest.Key.SEQ);
            String date = request.getValue(BaseRequest.Key.DATE);
            AckEvent ackEvent = new AckEvent(0, seq, date);
            mTracker.sendResponse(ackEvent, null, null);
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ackEvent: ", e.getMessage());
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onRequest(String deviceType, SPNEventRequest request) {
        // SPN events are acknowledged with status 0 by echoing request.mSen. Their content is not
        // read.
        AckSPNEvent ackEvent = new AckSPNEvent(0, request.mSen);
        mTracker.sendResponse(ackEvent, null, null);
    }
}
