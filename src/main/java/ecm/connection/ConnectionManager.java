/*
 * Routes connection, device-info and firmware requests to the connection manager for the hardware
 * configuration chosen in Utils. The configuration checks run in a fixed order, and the first
 * match wins. It also holds the latest diagnostic trouble code set and two listener lists, and
 * passes DTC and firmware callbacks on to every registered listener. The listener lists are
 * created in getInstance, so the shared instance must come from there before any add, remove or
 * notify call. DTC data is cleared on a new Bluetooth connection and before each code request, and
 * updateDTCCodes merges later batches into it.
 */
package ecm.connection;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

import bussinessLogic.ECMLinkUpgradeBL;

import java.util.ArrayList;
import java.util.List;

import modelClasses.ECMLinkUpgrade;
import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;
import modelClasses.dtc.DTCReport;

import utils.Core;
import utils.Utils;

public class ConnectionManager {
    private static final String TAG = ConnectionManager.class.getSimpleName();
    private static ConnectionManager connectionManager;
    /**
     * The current DTC set; null means no codes are held, and updateDTCCodes then starts a fresh
     * set.
     */
    private DTC dtc;
    private List<IDTCListener> dtcListener;

    /**
     * When this list is empty, onFirmwareAvailable persists the upgrade flag instead of notifying.
     */
    private ArrayList<IECMFirmware> firmwareListeners;

    /*****************************************
     * Public Methods
     *******************************************/
    public void connectDevice() {
        // Handles the configurations that connect without a device argument; Bluetooth and LMU
        // serial need the overloads below, and an unmatched configuration does nothing.
        if (Utils.isSuntechConfig())
            STConnectionManager.getInstance().connectDevice();
        else if (Utils.isVeosphereConfig())
            VeoSphereConnectionManager.getInstance().connectDevice();
        else if (Utils.isFleetillaLXConfig()) {
            LXConnectionManager.getInstance().connectDevice();
        } else if (Utils.isVT7Config())
            VT7ConnectionManager.getInstance().connectDevice();
    }

    public void connectDevice(BluetoothDevice device) {
        // Clearing DTC codes for connection for a new BT serial:
        this.dtc = null;
        // The DTC set is cleared before this check, so it is dropped even when the configuration
        // is not Bluetooth and nothing connects.
        if (Utils.isBluetoothConfig())
            BluetoothConnectionManager.getInstance().connectDevice(device);
    }

    public void connectDevice(UsbDevice device) {
        if (Utils.isLMUSerialConfig())
            LMUSerialConnectionManager.getInstance().connectDevice(device);
    }

    public static ConnectionManager getInstance() {
        try {
            if (connectionManager == null) {
                // The lists are set up only here; a ConnectionManager made any other way would
                // have null lists and fail on listener calls.
                connectionManager = new ConnectionManager();

                connectionManager.firmwareListeners = new ArrayList<>();
                connectionManager.dtcListener = new ArrayList<>();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
        }
        return connectionManager;
    }

    /**
     * Duplicates are ignored by a contains check, so a listener registered twice is notified once.
     */
    public void addDTCListener(IDTCListener listener) {
        if (!this.dtcListener.contains(listener))
            this.dtcListener.add(listener);
    }

    public void addFirmwareListener(IECMFirmware listener) {
        if (!this.firmwareListeners.contains(listener))
            this.firmwareListeners.add(listener);
    }

    /**
     * Only a Bluetooth configuration can report DTC support; every other configuration returns
     * false.
     */
    public boolean deviceSupportsDTC() {
        if (Utils.isBluetoothConfig())
            return BluetoothConnectionManager.getInstance().deviceSupportsDTC();

        return false;
    }

    public void getDTCCodes() {
        // Clearing first means getDtc returns null afterwards until new codes are stored, even
        // when no request is sent because the device is unsupported or disconnected.
        this.setDtc(null);
        if (deviceSupportsDTC()) {
            if (isDeviceConnected())
                BluetoothConnectionManager.getInstance().getDTCCodes();
        }
    }

    /**
     * btSerial is used only for Bluetooth; the other configurations report their own device type,
     * and UNKNOWN is returned when none matches.
     */
    public Core.BTDeviceType getDeviceType(String btSerial) {
        if (Utils.isBluetoothConfig())
            return BluetoothConnectionManager.getInstance().getDeviceType(btSerial);
        if (Utils.isSuntechConfig())
            return STConnectionManager.getInstance().getDeviceType();
        if (Utils.isVeosphereConfig())
            return VeoSphereConnectionManager.getInstance().getDeviceType();
        if (Utils.isFleetillaLXConfig())
            return LXConnectionManager.getInstance().getDeviceType();
        if (Utils.isVT7Config())
            return VT7ConnectionManager.getInstance().getDeviceType();
        if (Utils.isLMUSerialConfig())
            return LMUSerialConnectionManager.getInstance().getDeviceType();
        return Core.BTDeviceType.UNKNOWN;
    }

    public DTC getDtc() {
        return dtc;
    }

    public String getFirmwareVersion() {
        if (Utils.isBluetoothConfig()) {
            return BluetoothConnectionManager.getInstance().getFirmwareVersion();
        }
        if (Utils.isSuntechConfig())
            return STConnectionManager.getInstance().getFirmwareVersion();
        // Configurations other than Bluetooth and Suntech have no version here and get an empty
        // string.
        return "";
    }

    public String getMacAddress() {
        if (Utils.isBluetoothConfig())
            return BluetoothConnectionManager.getInstance().getMacAddress();
        if (Utils.isSuntechConfig())
            return STConnectionManager.getInstance().getMacAddress();
        if (Utils.isFleetillaLXConfig())
            return LXConnectionManager.getInstance().getMacAddress();
        return "";
    }

    /**
     * LX and VT7 configurations are not checked here and so report false; DistanceDataManager
     * reads this result to decide whether GPS distance is counted.
     */
    public boolean isDeviceConnected() {
        if (Utils.isBluetoothConfig())
            return BluetoothConnectionManager.getInstance().isDeviceConnected();
        else if (Utils.isSuntechConfig())
            return STConnectionManager.getInstance().isDeviceConnected();
        else if (Utils.isVeosphereConfig())
            return VeoSphereConnectionManager.getInstance().isDeviceConnected();
        else if (Utils.isLMUSerialConfig())
            return LMUSerialConnectionManager.getInstance().isDeviceConnected();
        else
            return false;
    }

    public boolean isDeviceUpgradeable() {
        if (Utils.isBluetoothConfig())
            return BluetoothConnectionManager.getInstance().isDeviceUpgradeable();
        if (Utils.isSuntechConfig())
            return STConnectionManager.getInstance().isDeviceUpgradeable();
        return false;
    }

    public boolean isUpgradeFirmwareAvailable() {
        if (Utils.isBluetoothConfig())
            return BluetoothConnectionManager.getInstance().isUpgradeFirmwareAvailable();

        return false;
    }

    /**
     * Reports are passed straight to the listeners; this method does not store them in dtc.
     */
    public void onDTCCodes(DTCReport report) {
        for (IDTCListener l : this.dtcListener)
            l.onDTCCodes(report);
    }

    public void onDTCCodesError() {
        for (IDTCListener l : this.dtcListener)
            l.onDTCCodesError();
    }

    public void onDownloadFailed(String message) {
        for (IECMFirmware l : this.firmwareListeners)
            l.onDownloadFailed(message);
    }

    public void onDownloadSuccessful() {
        for (IECMFirmware l : this.firmwareListeners)
            l.onDownloadSuccessful();
    }

    public void onFirmwareAvailable() {
        // With listeners present they are only notified, and nothing is stored.
        if (this.firmwareListeners != null && this.firmwareListeners.size() > 0) {
            for (IECMFirmware l : this.firmwareListeners)
                l.onFirmwareAvailable();
        } else {
            // With nobody listening, availability is recorded instead: an existing record is
            // updated, otherwise one is created, in both cases with the check time in epoch
            // seconds and the upgrade flag set to 1.
            ECMLinkUpgrade ecmLinkUpg = ECMLinkUpgradeBL.GetECMLinkUpgrade();
            long currentTimestamp = System.currentTimeMillis() / 1000;
            if (ecmLinkUpg == null) {
                ecmLinkUpg = new ECMLinkUpgrade();
                ecmLinkUpg.setCheckTimestamp(currentTimestamp);
                ecmLinkUpg.setUpgradeAvailable(1);
                ECMLinkUpgradeBL.AddECMLinkUpgrade(ecmLinkUpg);
            } else {
                ecmLinkUpg.setCheckTimestamp(currentTimestamp);
                ecmLinkUpg.setUpgradeAvailable(1);
                ECMLinkUpgradeBL.UpdateECMLinkUpgrade(ecmLinkUpg);
            }
        }
    }

    public void onFirmwareNotNecessary() {
        for (IECMFirmware l : this.firmwareListeners)
            l.onFirmwareNotNecessary();
    }

    public void onFirmwareUpgradeCompleted() {
        for (IECMFirmware l : this.firmwareListeners)
            l.onFirmwareUpgradeCompleted();
    }

    public void onFirmwareUpgradeFailed(String message) {
        for (IECMFirmware l : this.firmwareListeners)
            l.onFirmwareUpgradeFailed(message);
    }

    public void onFirmwareUpgradeProgress(int progress) {
        for (IECMFirmware l : this.firmwareListeners)
            l.onFirmwareUpgradeProgress(progress);
    }

    /**
     * A Veosphere device is reconnected by calling its connectDevice; configurations other than
     * Bluetooth, Veosphere and LMU serial do nothing.
     */
    public void reconnectDevice() {
        if (Utils.isBluetoothConfig())
            BluetoothConnectionManager.getInstance().reconnectDevice();
        else if (Utils.isVeosphereConfig())
            VeoSphereConnectionManager.getInstance().connectDevice();
        else if (Utils.isLMUSerialConfig())
            LMUSerialConnectionManager.getInstance().reconnectDevice();
    }

    public void removeDTCListener(IDTCListener listener) {
        this.dtcListener.remove(listener);
    }

    public void removeFirmwareListener(IECMFirmware listener) {
        this.firmwareListeners.remove(listener);
    }

    public void setDtc(DTC dtc) {
        this.dtc = dtc;
    }

    public void updateDTCCodes(DTC dtc) {
        // A null current set or an empty incoming batch starts a new DTC with the incoming bus
        // type, MIL indicator and code list, so an empty batch clears the held codes.
        if (this.dtc == null || dtc.getCodes().size() == 0)
            this.dtc = new DTC(dtc.getBusType(), dtc.isMilIndicator(), dtc.getCodes());
        else {
            // Merge in only codes not already present (same code id and FMI)
            boolean found;
            // Each incoming code is checked against the held list with a linear scan, and the held
            // set keeps its own bus type and MIL indicator.
            for (DTCItem item : dtc.getCodes()) {
                found = false;
                for (DTCItem itemOriginal : this.dtc.getCodes()) {
                    // Example: held (A, FMI 3) and incoming (A, 3), (A, 5) leave (A, 3) as is and
                    // append (A, 5); code ids compare with equals and FMI with ==.
                    if (itemOriginal.getDtcCodeId().equals(item.getDtcCodeId()) && itemOriginal.getFmi() == item.getFmi()) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    this.dtc.getCodes().add(item);
            }
        }
    }

    public void upgradeFirmware() {
        // An upgrade is started only in a Bluetooth configuration; elsewhere the call does
        // nothing.
        if (Utils.isBluetoothConfig())
            BluetoothConnectionManager.getInstance().upgradeFirmware();
    }
}
