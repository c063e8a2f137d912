/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.VehicleDiagTroubleCode;

public class GetDiagTroubleCodesResponse extends BaseResponse {
    public final VehicleDiagTroubleCode mDTC;

    public GetDiagTroubleCodesResponse(int status, VehicleDiagTroubleCode dtc) {
        super(status);
        this.mDTC = dtc;
    }
}
