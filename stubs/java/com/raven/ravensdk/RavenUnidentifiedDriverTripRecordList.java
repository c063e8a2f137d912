/*
 * Stand-in for part of the Raven device SDK (com.raven.ravensdk), whose other parts the project
 * holds. Written from what those parts and ecm.processors.raven.RavenSdkDriver call.
 */
package com.raven.ravensdk;

import java.util.List;

/**
 * The records of one unidentified driver trip.
 */
public class RavenUnidentifiedDriverTripRecordList {
    private final long tripId;
    private final List<RavenELDRecord> records;

    public RavenUnidentifiedDriverTripRecordList(long tripId, List<RavenELDRecord> records) {
        this.tripId = tripId;
        this.records = records;
    }

    public List<RavenELDRecord> getRecords() { return records; }
}
