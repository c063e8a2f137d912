/*
 * Turns BLE-layer callbacks into application callbacks. Each method that receives a ByteBuffer
 * parses its backing array as a protobuf message, converts it into the SDK's own types, logs
 * through the owning RavenELD's logger and forwards the result to AppCallbacks. Live records also
 * update the VIN, serial and firmware version stored on the RavenELD through its static setters,
 * and fire an update callback only when a value changes. A parse failure is logged and swallowed,
 * so the application gets no callback for that message. RavenELD builds this adapter with itself
 * and its AppCallbacks before it creates the BleManager that calls into it.
 */
package com.raven.ravensdk;

import android.bluetooth.BluetoothDevice;

import com.google.protobuf.InvalidProtocolBufferException;
import com.galnerex.raven.RavenEld;
import com.galnerex.raven.RavenObd;
import com.raven.ravensdk.ble.BleManager;
import com.raven.ravensdk.ble.CommunicationServiceStatus;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class EldCallbackAdapter implements BleManager.Callbacks {
    /**
     * The owning SDK instance; its logger and stored device values are reached through RavenELD's
     * static accessors.
     */
    public final RavenELD eld;
    public final RavenELD.AppCallbacks callbacks;

    public EldCallbackAdapter(RavenELD eld, RavenELD.AppCallbacks callbacks) {
        this.eld = eld;
        this.callbacks = callbacks;
    }

    @Override
    public final void onConnectionUpdated(CommunicationServiceStatus status) {
        // The status is turned into a readable name (Connected becomes CONNECTED) only for the log
        // line; the raw enum goes to the application.
        RavenELD.getLogger(eld).i("RavenELD", "onConnectionUpdated: " + eld.getCommunicationServiceStatusString(status));
        this.callbacks.onConnectionUpdated(status);
    }

    @Override
    public final void onDeviceFound(BluetoothDevice device, int rssi) {
        RavenELD.getLogger(eld)
                .i("RavenELD", "onDeviceFound: " + device.getAddress());
        this.callbacks.onDeviceFound(device, rssi);
    }

    @Override
    public final void onDtcList(ByteBuffer data) {
        try {
            // The whole backing array is parsed, so the buffer must be array-backed and hold
            // exactly one encoded OBDDTCList.
            RavenObd.OBDDTCList dtcs = RavenObd.OBDDTCList.parseFrom(data.array());
            ArrayList<RavenDTC> dtcEntries = new ArrayList<>();
            // Every entry inherits the list's J1939 flag, which lets RavenDTC split its code into
            // SPN and FMI; with any other PID, getSPN and getFMI on the entries return -1.
            boolean isJ1939 = dtcs.getPid() == RavenObd.OBDParameterID.J1939_DM1;

            for (RavenObd.OBDDTC entry : dtcs.getDtcList()) {
                dtcEntries.add(new RavenDTC(entry.getCode(), entry.getCount(), isJ1939));
            }

            // RavenDTCList works out the same J1939 flag again from the PID it is given.
            RavenDTCList ravenDtcList = new RavenDTCList(dtcs.getPid(), dtcs.getSourceAddr(), dtcs.getLamp(), dtcs.getFlash(), dtcEntries);
            RavenELD.getLogger(eld)
                    .i("RavenELD", String.format("DTC List received: %d entries", ravenDtcList.getDtcList().size()));
            callbacks.onDtcList(ravenDtcList);
        } catch (InvalidProtocolBufferException e) {
            RavenELD.getLogger(eld)
                    .e("RavenELD", "Error parsing dtc list: " + e.getMessage());
        }
    }

    @Override
    public final void onLiveRecord(ByteBuffer data) {
        try {
            RavenEld.ELDLiveRecord live = RavenEld.ELDLiveRecord.parseFrom(data.array());
            // convertRecord unwraps the optional fields into nullable values and turns engine
            // hours into rounded minutes.
            RavenELDRecord ravenEldLiveRecord = RavenELD.convertRecord(eld, live);
            RavenELD.getLogger(eld)
                    .i("RavenELD", String.format("Record received: ID: %d", ravenEldLiveRecord.getSequenceId()));
            // The record is delivered before any VIN, serial or firmware callback from the same
            // message, so the application sees the record first.
            callbacks.onLiveRecord(ravenEldLiveRecord);

            // A missing, null or empty VIN never clears or replaces the stored one.
            if (live.hasVin() && live.getVin().getValue() != null && live.getVin().getValue().length() > 0) {
                // Only report the VIN when it differs from the one already known
                if (!live.getVin().getValue().equals(RavenELD.readVin(eld))) {
                    RavenELD.setVin(eld, live.getVin().getValue());
                    RavenELD.getLogger(eld)
                            .i("RavenELD", "Vin received: " + RavenELD.readVin(eld));
                    callbacks.onVinUpdated(RavenELD.readVin(eld));
                }
            }

            if (live.hasRavenSerial()) {
                // The null check comes first because the stored serial starts out null; the first
                // serial seen is stored and reported, so a null store followed by "A1" fires once,
                // and a later "A1" fires nothing.
                if (RavenELD.readRavenSerial(eld) == null || !RavenELD.readRavenSerial(eld).equals(live.getRavenSerial().getValue())) {
                    RavenELD.setRavenSerial(eld, live.getRavenSerial().getValue());
                    RavenELD.getLogger(eld)
                            .i("RavenELD", "Serial received: " + RavenELD.readRavenSerial(eld));
                    callbacks.onRavenSerialUpdated(RavenELD.readRavenSerial(eld));
                }
            }

            if (live.hasRavenFirmware()) {
                // Same change test as the serial: report on the first value, or whenever it
                // differs from the stored one.
                if (RavenELD.readRavenFirmwareVersion(eld) == null || !RavenELD.readRavenFirmwareVersion(eld).equals(live.getRavenFirmware().getValue())) {
                    RavenELD.setRavenFirmwareVersion(eld, live.getRavenFirmware().getValue());
                    RavenELD.getLogger(eld)
                            .i("RavenELD", "F/W version received: " + RavenELD.readRavenFirmwareVersion(eld));
                    callbacks.onRavenFirmwareVersionUpdated(RavenELD.readRavenFirmwareVersion(eld));
                }
            }
        } catch (InvalidProtocolBufferException e) {
            RavenELD.getLogger(eld)
                    .e("RavenELD", "Error parsing eld live record: " + e.getMessage());
        }
    }

    @Override
    public final void onRecordList(ByteBuffer data) {
        try {
            RavenEld.ELDUnidentifiedDriverRecordList recordList = RavenEld.ELDUnidentifiedDriverRecordList.parseFrom(data.array());
            ArrayList<RavenELDRecord> recordListItems = new ArrayList<>();

            for (RavenEld.ELDLiveRecord live : recordList.getRecordsList()) {
                // Each record goes through the same conversion as a live record, but these records
                // never touch the stored VIN, serial or firmware version.
                recordListItems.add(RavenELD.convertRecord(eld, live));
            }

            // The trip ID comes from the list message, not from the individual records.
            RavenUnidentifiedDriverTripRecordList ravenUnidentifiedDriverTripRecordList = new RavenUnidentifiedDriverTripRecordList(recordList.getTripId(), recordListItems);
            RavenELD.getLogger(eld)
                    .i("RavenELD", String.format("RecordList received: %d entries", ravenUnidentifiedDriverTripRecordList.getRecords().size()));
            callbacks.onUnidentifiedDriverRecordList(ravenUnidentifiedDriverTripRecordList);
        } catch (InvalidProtocolBufferException e) {
            RavenELD.getLogger(eld)
                    .e("RavenELD", "Error parsing record list: " + e.getMessage());
        }
    }

    @Override
    public final void onSendRecordRequestComplete(boolean status) {
        RavenELD.getLogger(eld)
                .i("RavenELD", "onSendRecordRequestComplete");
        // The BLE layer's record-request completion is forwarded as the trip-record callback; the
        // names differ between the two interfaces.
        callbacks.onSendTripRecordRequestComplete(status);
    }

    @Override
    public final void onSendTripRequestComplete(boolean status) {
        RavenELD.getLogger(eld)
                .i("RavenELD", "onSendTripRequestComplete");
        // Likewise, trip-request completion maps to the trip-list callback.
        callbacks.onSendTripListRequestComplete(status);
    }

    @Override
    public final void onTripList(ByteBuffer data) {
        try {
            ArrayList<RavenUnidentifiedDriverTrip> tripList = new ArrayList<>();

            // An empty buffer yields an empty trip list. Only
            // parse if the byte array contains data
            if (data.array().length > 0) {
                RavenEld.ELDUnidentifiedDriverTripList ravenTripList = RavenEld.ELDUnidentifiedDriverTripList.parseFrom(data.array());

                for (RavenEld.ELDUnidentifiedDriverTrip trip : ravenTripList.getTripsList()) {
                    // Only the trip ID, start time, last record time and active flag are carried
                    // into the SDK type.
                    tripList.add(new RavenUnidentifiedDriverTrip(trip.getTripId(), trip.getStartTime(), trip.getLastRecordTime(), trip.getIsActive()));
                }
            }
            RavenELD.getLogger(eld).i("RavenELD", String.format("TripList received: %d entries", tripList.size()));
            // An empty buffer still reaches this call, so the application gets an empty list
            // rather than no callback.
            callbacks.onUnidentifiedDriverTripList(tripList);
        } catch (InvalidProtocolBufferException e) {
            RavenELD.getLogger(eld).e("RavenELD", "Error parsing trip list: " + e.getMessage());
        }
    }

}
