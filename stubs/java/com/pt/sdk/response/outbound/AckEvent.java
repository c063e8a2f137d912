/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk.response.outbound;

import com.pt.sdk.BaseResponse;

/**
 * The app's acknowledgement of a telemetry event, echoing its sequence number and date.
 */
public class AckEvent extends BaseResponse {
    public final String mSeq;
    public final String mDate;

    public AckEvent(int status, String seq, String date) {
        super(status);
        this.mSeq = seq;
        this.mDate = date;
    }
}
