/*
 * Stand-in for part of the navigation fleet API (com.garmin.android.fleet.api), which is not
 * served; written from what TruckProfile and GPSService use.
 */
package com.garmin.android.fleet.api;

import java.io.Serializable;

/**
 * A weight in kilograms.
 */
public class Weight implements Serializable {
    private final int kilograms;

    public Weight(int kilograms) {
        this.kilograms = kilograms;
    }

    public void validate() throws InvalidProfileException {
        if (kilograms < 0 || kilograms > TruckProfile.WEIGHT_MAX_VALUE_KILOGRAMS)
            throw new InvalidProfileException("Weight out of range: " + kilograms + " kg");
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof Weight && ((Weight) object).kilograms == kilograms;
    }

    @Override
    public int hashCode() {
        return kilograms;
    }

    @Override
    public String toString() {
        return kilograms + " kg";
    }
}
