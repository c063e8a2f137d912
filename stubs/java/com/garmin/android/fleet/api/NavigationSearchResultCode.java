/*
 * Stand-in for part of the navigation fleet API (com.garmin.android.fleet.api), which is not
 * served; written from what TruckProfile and GPSService use.
 */
package com.garmin.android.fleet.api;

/**
 * Result codes of a navigation search broadcast. The values are this stand-in's own: none of
 * them is 200, the code GPSService starts the broadcast with.
 */
public enum NavigationSearchResultCode {
    RESULT_ERROR(-1), RESULT_NOT_FOUND(-2);

    private final int value;

    NavigationSearchResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
