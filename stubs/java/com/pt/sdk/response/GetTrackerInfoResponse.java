/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.ws.TrackerInfo;

/**
 * The tracker's identity; trackers that read the VIN themselves add it.
 */
public class GetTrackerInfoResponse extends BaseResponse {
    public final TrackerInfo mTi;

    public GetTrackerInfoResponse(int status, TrackerInfo ti, String vin) {
        super(status);
        this.mTi = ti;
        if (vin != null)
            setValue(Key.VIN, vin);
    }
}
