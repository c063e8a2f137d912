/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk;

import java.util.EnumMap;
import java.util.Map;

/**
 * A reply to a request, or an answer the app sends to the tracker. Status 0 means success.
 */
public class BaseResponse {
    public enum Key {
        VIN
    }

    private final int status;
    private final Map<Key, String> values = new EnumMap<>(Key.class);

    protected BaseResponse(int status) {
        this.status = status;
    }

    protected void setValue(Key key, String value) {
        values.put(key, value);
    }

    public boolean containsKey(Key key) {
        return values.containsKey(key);
    }

    public String getValue(Key key) {
        return values.get(key);
    }

    public int getStatus() {
        return status;
    }
}
