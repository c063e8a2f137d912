/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;

/**
 * An event for a configured SPN.
 */
public class SPNEventRequest extends BaseRequest {
    public final String mSen;

    public SPNEventRequest(String sen) {
        super(Type.EVENT.value());
        this.mSen = sen;
    }
}
