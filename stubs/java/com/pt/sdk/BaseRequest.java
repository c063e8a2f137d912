/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk;

import java.util.EnumMap;
import java.util.Map;

/**
 * A message to or from the tracker, with its type and its named values.
 */
public class BaseRequest {
    public enum Type {
        EVENT("EVENT");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public enum Key {
        LIVE_EVENT, SEQ, DATE, ENG_HOURS, ODO, RPM, VELO
    }

    public final String mType;
    private final Map<Key, String> values = new EnumMap<>(Key.class);

    protected BaseRequest(String type) {
        this.mType = type;
    }

    protected void setValue(Key key, String value) {
        values.put(key, value);
    }

    /**
     * A value the message does not hold reads as "".
     */
    public String getValue(Key key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
