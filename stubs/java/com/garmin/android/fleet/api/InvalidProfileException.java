/*
 * Stand-in for part of the navigation fleet API (com.garmin.android.fleet.api), which is not
 * served; written from what TruckProfile and GPSService use.
 */
package com.garmin.android.fleet.api;

public class InvalidProfileException extends Exception {
    public InvalidProfileException(String message) {
        super(message);
    }
}
