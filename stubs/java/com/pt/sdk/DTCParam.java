/*
 * Stand-in for part of the PT tracker vendor SDK (com.pt.sdk), which is not served. Written from
 * what ecm.processors.pt.PTSdkDriver calls; the simulated tracker lives in TrackerManager.
 */
package com.pt.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The trouble codes of one vehicle bus and the malfunction lamp state.
 */
public class DTCParam {
    public enum BusType {
        J1708, J1939, OBD_II
    }

    public final BusType busType;
    public final boolean mil;
    public final List<String> codes;

    public DTCParam(BusType busType, boolean mil, List<String> codes) {
        this.busType = busType;
        this.mil = mil;
        this.codes = new ArrayList<>(codes);
    }
}
