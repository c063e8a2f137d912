/*
 * Stand-in for the driver status check library's job (com.mpcharlibdraw.Job.CheckStatus), which
 * is not served. The status service it reports to is not here, so a check sends nothing and no
 * answer (ACTION_UPDATE broadcast) ever comes back.
 */
package com.mpcharlibdraw.Job;

import android.content.Context;

import com.mpcharlibdraw.Service.DataRequest;

public class CheckStatus {
    private final Context context;

    public CheckStatus(Context context) {
        this.context = context;
    }

    public void CheckDriverStatus(DataRequest request) {
    }
}
