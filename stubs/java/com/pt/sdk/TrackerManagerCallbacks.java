/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk;

import com.pt.sdk.request.inbound.SPNEventRequest;
import com.pt.sdk.request.inbound.StoredTelemetryEventRequest;
import com.pt.sdk.request.inbound.TelemetryEventRequest;
import com.pt.sdk.response.ClearDiagTroubleCodesResponse;
import com.pt.sdk.response.ClearStoredEventsResponse;
import com.pt.sdk.response.ConfigureSPNEventResponse;
import com.pt.sdk.response.GetDiagTroubleCodesResponse;
import com.pt.sdk.response.GetStoredEventsCountResponse;
import com.pt.sdk.response.GetSystemVarResponse;
import com.pt.sdk.response.GetTrackerInfoResponse;
import com.pt.sdk.response.GetVehicleInfoResponse;
import com.pt.sdk.response.RetrieveStoredEventsResponse;
import com.pt.sdk.response.SetSystemVarResponse;
import com.pt.ws.TrackerInfo;

/**
 * What the tracker sends the app: replies to its requests, events, and firmware update progress.
 * deviceType names the tracker's product.
 */
public interface TrackerManagerCallbacks {
    void onFileUpdateCompleted(String deviceType);

    void onFileUpdateFailed(String deviceType, TSError error);

    void onFileUpdateProgress(String deviceType, int progress);

    void onFileUpdateStarted(String deviceType, String version);

    void onFwUpdated(String deviceType, TrackerInfo mTi);

    void onFwUptodate(String deviceType);

    void onResponse(String deviceType, GetTrackerInfoResponse response);

    void onResponse(String deviceType, GetStoredEventsCountResponse response);

    void onResponse(String deviceType, RetrieveStoredEventsResponse response);

    void onResponse(String deviceType, GetSystemVarResponse response);

    void onResponse(String deviceType, SetSystemVarResponse response);

    void onResponse(String deviceType, GetDiagTroubleCodesResponse response);

    void onResponse(String deviceType, ClearDiagTroubleCodesResponse response);

    void onResponse(String deviceType, ConfigureSPNEventResponse response);

    void onResponse(String deviceType, ClearStoredEventsResponse response);

    void onResponse(String deviceType, GetVehicleInfoResponse response);

    void onRequest(String deviceType, StoredTelemetryEventRequest request);

    void onRequest(String deviceType, TelemetryEventRequest request);

    void onRequest(String deviceType, SPNEventRequest request);
}
