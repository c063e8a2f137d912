/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk;

public class TSError {
    public final String mCause;

    public TSError(String cause) {
        this.mCause = cause;
    }
}
