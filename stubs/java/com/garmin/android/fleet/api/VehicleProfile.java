/*
 * Stand-in for part of the navigation fleet API (com.garmin.android.fleet.api), which is not
 * served; written from what TruckProfile and GPSService use.
 */
package com.garmin.android.fleet.api;

import java.io.Serializable;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The vehicle data a navigation profile holds; TruckProfile adds the truck data.
 */
public abstract class VehicleProfile implements Serializable {
    public enum VehicleTypes {
        TRACTOR, STRAIGHT_TRUCK
    }

    protected String profileName;
    protected VehicleTypes vehicleType;
    protected VehicleDimension length;
    protected VehicleDimension width;
    protected VehicleDimension height;
    protected Weight grossWeight;
    /** Maximum speed in meters / second */
    protected float maxSpeed;
    protected boolean alertNoTrucksAllowed;
    protected boolean alertSpeedLimitChange;
    /** One bit per ordinal of TruckAudibleAdvisories */
    private final BitSet audibleAdvisories = new BitSet();

    protected VehicleProfile() {
    }

    protected VehicleProfile(String profileName, VehicleDimension length, VehicleDimension width,
                             VehicleDimension height, Weight grossWeight) {
        this.profileName = profileName;
        this.length = length;
        this.width = width;
        this.height = height;
        this.grossWeight = grossWeight;
    }

    public VehicleTypes getVehicleType() {
        return vehicleType;
    }

    public void addAudibleAdvisory(int advisory) {
        if (advisory >= 0 && advisory < TruckAudibleAdvisories.values().length)
            audibleAdvisories.set(advisory);
    }

    public void addAudibleAdvisory(TruckAudibleAdvisories advisory) {
        audibleAdvisories.set(advisory.ordinal());
    }

    public void removeAudibleAdvisory(TruckAudibleAdvisories advisory) {
        audibleAdvisories.clear(advisory.ordinal());
    }

    public Set<TruckAudibleAdvisories> getAudibleAdvisories() {
        Set<TruckAudibleAdvisories> set = new HashSet<>();
        for (TruckAudibleAdvisories advisory : TruckAudibleAdvisories.values())
            if (audibleAdvisories.get(advisory.ordinal()))
                set.add(advisory);
        return set;
    }

    public int getAudibleAdvisoriesBitmask() {
        int bitmask = 0;
        for (int i = 0; i < audibleAdvisories.length() && i < 32; ++i)
            if (audibleAdvisories.get(i))
                bitmask |= 1 << i;
        return bitmask;
    }

    public boolean isAllAudibleAdvisoriesSet() {
        return audibleAdvisories.cardinality() == TruckAudibleAdvisories.values().length;
    }

    public boolean isAlertNoTrucksAllowed() {
        return alertNoTrucksAllowed;
    }

    public void setAlertNoTrucksAllowed(boolean alertNoTrucksAllowed) {
        this.alertNoTrucksAllowed = alertNoTrucksAllowed;
    }

    public boolean isAlertSpeedLimitChange() {
        return alertSpeedLimitChange;
    }

    public void setAlertSpeedLimitChange(boolean alertSpeedLimitChange) {
        this.alertSpeedLimitChange = alertSpeedLimitChange;
    }

    /**
     * Appends the advisory names separated by '|', or "EMPTY".
     */
    protected void appendAudibleAdvisoriesString(StringBuilder sb) {
        Set<TruckAudibleAdvisories> advisories = getAudibleAdvisories();
        if (advisories.isEmpty()) {
            sb.append("EMPTY");
            return;
        }
        boolean isFirst = true;
        for (TruckAudibleAdvisories advisory : advisories) {
            if (!isFirst) sb.append('|');
            sb.append(advisory.name());
            isFirst = false;
        }
    }

    protected static boolean enumsOrNullEqual(Enum<?> a, Enum<?> b) {
        return a == b;
    }

    public void validate() throws InvalidProfileException {
        if (vehicleType == null)
            throw new InvalidProfileException("vehicle type must be set");
        validateWeights();
    }

    public void validateWeights() throws InvalidProfileException {
        if (grossWeight != null)
            grossWeight.validate();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        VehicleProfile other = (VehicleProfile) object;
        return Objects.equals(profileName, other.profileName) && vehicleType == other.vehicleType
                && Objects.equals(length, other.length) && Objects.equals(width, other.width)
                && Objects.equals(height, other.height) && Objects.equals(grossWeight, other.grossWeight)
                && maxSpeed == other.maxSpeed && alertNoTrucksAllowed == other.alertNoTrucksAllowed
                && alertSpeedLimitChange == other.alertSpeedLimitChange
                && audibleAdvisories.equals(other.audibleAdvisories);
    }

    @Override
    public int hashCode() {
        return Objects.hash(profileName, vehicleType == null ? -1 : vehicleType.ordinal(), length, width, height,
                grossWeight, maxSpeed, alertNoTrucksAllowed, alertSpeedLimitChange, audibleAdvisories);
    }
}
