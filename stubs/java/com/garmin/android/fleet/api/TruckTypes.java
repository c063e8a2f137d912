/*
 * Stand-in for part of the navigation fleet API (com.garmin.android.fleet.api), which is not
 * served; written from what TruckProfile and GPSService use.
 */
package com.garmin.android.fleet.api;

/**
 * The project names no value of this list; it is used only by ordinal.
 */
public enum TruckTypes {
}
