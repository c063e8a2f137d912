/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk.response.outbound;

import com.pt.sdk.BaseResponse;

public class AckSPNEvent extends BaseResponse {
    public final String mSen;

    public AckSPNEvent(int status, String sen) {
        super(status);
        this.mSen = sen;
    }
}
