/*
 * Stand-in for part of the Raven device SDK (com.raven.ravensdk), whose other parts the project
 * holds. Written from what those parts and ecm.processors.raven.RavenSdkDriver call.
 */
package com.raven.ravensdk;

/**
 * A trip the device recorded while no driver was identified. Times as the device sends them.
 */
public class RavenUnidentifiedDriverTrip {
    private final long tripId;
    private final long startTime;
    private final long lastRecordTime;
    private final boolean isActive;

    public RavenUnidentifiedDriverTrip(long tripId, long startTime, long lastRecordTime, boolean isActive) {
        this.tripId = tripId;
        this.startTime = startTime;
        this.lastRecordTime = lastRecordTime;
        this.isActive = isActive;
    }
}
