/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class GetVehicleInfoResponse extends BaseResponse {
    public static class VehicleInfo {
        public final String VIN;

        public VehicleInfo(String vin) {
            this.VIN = vin;
        }
    }

    public final VehicleInfo mVi;

    public GetVehicleInfoResponse(int status, String vin) {
        super(status);
        this.mVi = new VehicleInfo(vin);
    }
}
