/*
 * Stand-in for the PT tracker vendor SDK's TrackerManager (com.pt.sdk), which is not served, and
 * for the tracker itself. Written from what ecm.processors.pt.PTSdkDriver calls.
 *
 * It plays one simulated tracker. A run or test sets what the vehicle reports through the static
 * setters (setVin, setReadings, setTroubleCodes); a linked TrackerManager answers the app's
 * requests from them and sends a live telemetry event each time the readings are set, the way a
 * tracker reports on its own. Replies and events are delivered on the caller's thread.
 */
package com.pt.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.pt.sdk.request.GetDiagTroubleCodes;
import com.pt.sdk.request.GetSystemVar;
import com.pt.sdk.request.GetTrackerInfo;
import com.pt.sdk.request.GetVehicleInfo;
import com.pt.sdk.request.inbound.TelemetryEventRequest;
import com.pt.sdk.response.GetDiagTroubleCodesResponse;
import com.pt.sdk.response.GetSystemVarResponse;
import com.pt.sdk.response.GetTrackerInfoResponse;
import com.pt.sdk.response.GetVehicleInfoResponse;
import com.pt.ws.TrackerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.observer.ConnectionObserver;

public class TrackerManager {

    // ---- What the simulated vehicle reports ----
    private static String vin = "";
    private static boolean hasReadings;
    private static double speedKmh;
    private static double odometerKm;
    private static double engineHours;
    private static double rpm;
    private static DTCParam.BusType busType = DTCParam.BusType.J1939;
    private static boolean mil;
    private static List<String> troubleCodes = new ArrayList<>();
    private static final String FIRMWARE_VERSION = "1.0.0";
    private static final String PERIODIC_EVENT_GAP_SECONDS = "60";
    private static int sequence;
    private static final List<TrackerManager> linked = new ArrayList<>();

    /**
     * The VIN the tracker reads from the vehicle.
     */
    public static void setVin(String vehicleVin) {
        vin = vehicleVin == null ? "" : vehicleVin;
    }

    /**
     * Engine readings in the tracker's units: speed in km/h, odometer in km, engine hours, RPM.
     * Each call makes every linked tracker send a live telemetry event with them.
     */
    public static void setReadings(double speed, double odometer, double hours, double engineRpm) {
        speedKmh = speed;
        odometerKm = odometer;
        engineHours = hours;
        rpm = engineRpm;
        hasReadings = true;
        for (TrackerManager manager : new ArrayList<>(linked))
            manager.sendTelemetry();
    }

    /**
     * The trouble codes the vehicle bus holds, answered to the next trouble code request. J1939 and
     * J1708 codes are hex DM1 entries (SPN and FMI bytes, then the count); OBD-II codes are text
     * such as "P0420". An OBD-II bus also marks telemetry as OBD-II.
     */
    public static void setTroubleCodes(DTCParam.BusType bus, boolean milOn, String... codes) {
        busType = bus;
        mil = milOn;
        troubleCodes = new ArrayList<>(Arrays.asList(codes));
    }

    // ---- The SDK side ----
    private final Context context;
    private TrackerManagerCallbacks callbacks;
    private ConnectionObserver connectionObserver;
    private BluetoothDevice device;

    public TrackerManager(Context context) {
        this.context = context;
    }

    public void setTrackerManagerCallbacks(TrackerManagerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setConnectionObserver(ConnectionObserver observer) {
        this.connectionObserver = observer;
    }

    public Request connect(final BluetoothDevice target) {
        return new Request(() -> link(target));
    }

    public Request disconnect() {
        return new Request(this::unlink);
    }

    public boolean isConnected() {
        return device != null;
    }

    /**
     * The simulated tracker already runs the only firmware there is.
     */
    public boolean isUpdateAvailable(Context context) {
        return false;
    }

    public void update(Context context) {
        if (callbacks != null)
            callbacks.onFwUptodate(getProduct());
    }

    /**
     * Requests sent while no tracker is linked are lost, as over a dropped link.
     */
    public void sendRequest(BaseRequest request, SuccessCallback success, FailCallback fail) {
        if (device == null) return;
        if (success != null)
            success.onRequestCompleted(device);
        if (callbacks == null) return;

        String product = getProduct();
        if (request instanceof GetTrackerInfo) {
            TrackerInfo info = new TrackerInfo(device.getAddress().replace(":", ""), product, FIRMWARE_VERSION);
            callbacks.onResponse(product, new GetTrackerInfoResponse(0, info, vin));
        } else if (request instanceof GetVehicleInfo) {
            callbacks.onResponse(product, new GetVehicleInfoResponse(0, vin));
        } else if (request instanceof GetSystemVar) {
            callbacks.onResponse(product, new GetSystemVarResponse(0, ((GetSystemVar) request).mVar, PERIODIC_EVENT_GAP_SECONDS));
        } else if (request instanceof GetDiagTroubleCodes) {
            DTCParam dtc = new DTCParam(busType, mil, troubleCodes);
            callbacks.onResponse(product, new GetDiagTroubleCodesResponse(0, new VehicleDiagTroubleCode(dtc)));
        }
    }

    /**
     * Acknowledgements need no answer from the tracker.
     */
    public void sendResponse(BaseResponse response, SuccessCallback success, FailCallback fail) {
        if (device != null && success != null)
            success.onRequestCompleted(device);
    }

    private void link(BluetoothDevice target) {
        if (target == null) return;
        if (connectionObserver != null)
            connectionObserver.onDeviceConnecting(target);
        device = target;
        if (!linked.contains(this))
            linked.add(this);
        if (connectionObserver != null) {
            connectionObserver.onDeviceConnected(target);
            connectionObserver.onDeviceReady(target);
        }
        // A tracker reports the vehicle's current state as soon as it is linked.
        if (hasReadings)
            sendTelemetry();
    }

    private void unlink() {
        BluetoothDevice target = device;
        if (target == null) return;
        if (connectionObserver != null)
            connectionObserver.onDeviceDisconnecting(target);
        device = null;
        linked.remove(this);
        if (connectionObserver != null)
            connectionObserver.onDeviceDisconnected(target, ConnectionObserver.REASON_TERMINATE_LOCAL_HOST);
    }

    private void sendTelemetry() {
        if (device == null || callbacks == null) return;
        TelemetryEventRequest event = new TelemetryEventRequest(true, ++sequence, System.currentTimeMillis(),
                busType == DTCParam.BusType.OBD_II, engineHours, odometerKm, rpm, speedKmh);
        callbacks.onRequest(getProduct(), event);
    }

    /**
     * The product is read from the linked device's advertised name, e.g. "PT30_1A2B" gives
     * "PT30".
     */
    private String getProduct() {
        String name = device == null ? null : device.getName();
        if (name == null || name.isEmpty()) return "PT30";
        int end = 0;
        while (end < name.length() && Character.isLetterOrDigit(name.charAt(end))) end++;
        return name.substring(0, end);
    }

    /**
     * A link request; it runs when enqueued.
     */
    public static class Request {
        private final Runnable action;

        Request(Runnable action) {
            this.action = action;
        }

        public Request useAutoConnect(boolean autoConnect) {
            return this;
        }

        public Request retry(int count, int delayMillis) {
            return this;
        }

        public void enqueue() {
            action.run();
        }
    }
}
