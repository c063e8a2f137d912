/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.DateTimeParam;

/**
 * A telemetry event the tracker sends: engine readings as text values (odometer in km, speed in
 * km/h, engine hours, RPM) and whether they come from an OBD-II bus.
 */
public class TelemetryEventRequest extends BaseRequest {
    public static class Obd2 {
        public final boolean isAvailable;

        public Obd2(boolean isAvailable) {
            this.isAvailable = isAvailable;
        }
    }

    public static class Telemetry {
        public final DateTimeParam mDateTime;
        public final Obd2 obd2;

        public Telemetry(DateTimeParam dateTime, Obd2 obd2) {
            this.mDateTime = dateTime;
            this.obd2 = obd2;
        }
    }

    public final Telemetry mTm;

    public TelemetryEventRequest(boolean live, int seq, long timestamp, boolean obd2,
                                 double engineHours, double odometerKm, double rpm, double speedKmh) {
        super(Type.EVENT.value());
        this.mTm = new Telemetry(new DateTimeParam(timestamp), new Obd2(obd2));
        setValue(Key.LIVE_EVENT, live ? "1" : "0");
        setValue(Key.SEQ, String.valueOf(seq));
        setValue(Key.DATE, String.valueOf(timestamp / 1000));
        setValue(Key.ENG_HOURS, String.valueOf(engineHours));
        setValue(Key.ODO, String.valueOf(odometerKm));
        setValue(Key.RPM, String.valueOf(rpm));
        setValue(Key.VELO, String.valueOf(speedKmh));
    }
}
