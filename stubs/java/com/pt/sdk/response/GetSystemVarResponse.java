/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.SystemVar;

public class GetSystemVarResponse extends BaseResponse {
    public final SystemVar mVar;
    public final String mValue;

    public GetSystemVarResponse(int status, SystemVar var, String value) {
        super(status);
        this.mVar = var;
        this.mValue = value;
    }
}
