/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk;

/**
 * The time a tracker event was made.
 */
public class DateTimeParam {
    public final long mTimestamp;

    public DateTimeParam(long timestamp) {
        this.mTimestamp = timestamp;
    }
}
