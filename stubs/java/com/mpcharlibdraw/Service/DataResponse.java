/*
 * Stand-in for the driver status check library's answer (com.mpcharlibdraw.Service.DataResponse),
 * which is not served. It arrives in the "dataResponse" extra of an ACTION_UPDATE broadcast, read
 * by HosLinkUpdateReceiver: lock -1 means no answer, above 0 that the driver must be locked.
 */
package com.mpcharlibdraw.Service;

import java.io.Serializable;

public class DataResponse implements Serializable {
    private final int lock;
    private final int hosDriverId;

    public DataResponse(int lock, int hosDriverId) {
        this.lock = lock;
        this.hosDriverId = hosDriverId;
    }

    public int getLock() {
        return lock;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }
}
