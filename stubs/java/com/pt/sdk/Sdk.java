/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk;

import android.content.Context;

/**
 * SDK entry point. The stand-in only keeps what it is given; it checks no key.
 */
public class Sdk {
    private static Sdk instance;
    private Context context;
    private String apiKey;

    public static Sdk getInstance() {
        if (instance == null)
            instance = new Sdk();
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
