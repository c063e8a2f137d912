/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class SetSystemVarResponse extends BaseResponse {
    public SetSystemVarResponse(int status) {
        super(status);
    }
}
