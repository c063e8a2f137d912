/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.SystemVar;

public class GetSystemVar extends BaseRequest {
    public final SystemVar mVar;

    public GetSystemVar(SystemVar var) {
        super("GetSystemVar");
        this.mVar = var;
    }
}
