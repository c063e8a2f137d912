/*
 * Stand-in for part of the navigation fleet API (com.garmin.android.fleet.api), which is not
 * served; written from what TruckProfile and GPSService use.
 */
package com.garmin.android.fleet.api;

import java.io.Serializable;

/**
 * A vehicle length, width or height in meters.
 */
public class VehicleDimension implements Serializable {
    private final float meters;

    public VehicleDimension(float meters) {
        this.meters = meters;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof VehicleDimension && ((VehicleDimension) object).meters == meters;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(meters);
    }

    @Override
    public String toString() {
        return meters + " m";
    }
}
