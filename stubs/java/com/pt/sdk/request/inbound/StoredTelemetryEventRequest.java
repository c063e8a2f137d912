/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;

/**
 * An event the tracker stored while no app was linked. The simulated tracker stores none.
 */
public class StoredTelemetryEventRequest extends BaseRequest {
    public StoredTelemetryEventRequest() {
        super(Type.EVENT.value());
    }
}
