package com.garmin.android.fleet.api;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Truck profile class with access methods.
 */
public final class TruckProfile extends VehicleProfile {
    /** Maximum length of the profile name */
    public static final int    PROFILE_NAME_MAX_LENGTH              = 48;
    /** Max number of axles */
    public static final int    MAX_NUM_AXLES                        = 255;
    /** Maximum value of arrival time speed in meters / second */
    public static final float  ARRIVAL_TIME_SPEED_MAX_VALUE_MPS     = 343.0f;
    /** Min number of axles */
    public static final int    MIN_NUM_AXLES                        = 2;
    /** Maximum length of the tractor VIN */
    public static final int    TRACTOR_VIN_MAX_LENGTH               = 17;
    /** Maximum length of the tractor number */
    public static final int    TRACTOR_NUMBER_MAX_LENGTH            = 10;
    /** Maximum length of the trailer number */
    public static final int    TRAILER_NUMBER_MAX_LENGTH            = 10;
    /** Number of axles when unknown */
    public static final int    UNKNOWN_NUM_AXLES                    = 0;
    /** Arrival time speed when unknown */
    public static final float  UNKNOWN_ARRIVAL_TIME_SPEED           = 0.0f;

    /** Maximum weight in kilograms */
    public static final int    WEIGHT_MAX_VALUE_KILOGRAMS           = 1000000;
    /** Maximum weight in pounds */
    public static final int    WEIGHT_MAX_VALUE_POUNDS              = 2000000;
    /** Maximum weight in metric tons */
    public static final float  WEIGHT_MAX_VALUE_METRIC_TONS         = 1060.0f;
    /** Maximum weight in tons */
    public static final float  WEIGHT_MAX_VALUE_TONS                = 1168.45f;

    /** Maximum length in meters */
    public static final float LENGTH_MAX_VALUE_METERS               = 50.0f;
    /** Maximum length in feet, for validation */
    public static final int LENGTH_MAX_VALUE_FAI_FEET               = 164;

    /** Maximum width in meters */
    public static final float WIDTH_MAX_VALUE_METERS                = 7.5F;
    /** Maximum width in feet, for validation */
    public static final int WIDTH_MAX_VALUE_FAI_FEET                = 24;

    /** Maximum height in meters */
    public static final float HEIGHT_MAX_VALUE_METERS               = 7.9F;
    /** Maximum height in feet, for validation */
    public static final int HEIGHT_MAX_VALUE_FAI_FEET               = 25;

    /** Minimum inches value, for validation */
    public static final int FAI_INCHES_MIN_VALUE                    = 0;
    /** Maximum inches value, for validation */
    public static final int FAI_INCHES_MAX_VALUE                    = 12;



    /**
     * Serialized form version. Changing it makes profiles serialized under the old value fail to
     * deserialize.
     */
    public static final long serialVersionUID = 1L;
    /** Describes the truck type */
    protected TruckTypes truckType;
    /** Tunnel restriction of the truck */
    protected TunnelRestrictions tunnelRestriction;
    /** Describes the carriage type */
    protected CarriageTypes carriageType;
    /** Describes the explosive mass */
    protected ExplosiveMasses explosiveMass;
    /** max weight per axle */
    protected Weight maxWeightPerAxle;
    /**
     * Number of axles; 0 when unknown.
     */
    protected int numAxles;
    /**
     * Hazardous materials, one bit per ordinal of {@link com.garmin.android.fleet.api.TruckHazardousMaterials},
     * so the set can also be given as a 32-bit integer mask.
     */
    protected BitSet hazardousMaterials;
    /** Describes how many trailers */
    protected TruckTrailers truckTrailers;
    /** Tractor VIN type */
    protected String tractorVin;
    /** Tractor number type */
    protected String tractorNumber;
    /** Trailer number type */
    protected String trailerNumber;
    /** Flag about harmful for water */
    protected boolean harmfulForWater;

    /** ctor */
    public TruckProfile() {
        super();

        // Both constructors default to TRACTOR, which validate() accepts. STRAIGHT_TRUCK is the
        // only other type it accepts.
        vehicleType = VehicleTypes.TRACTOR;
        maxWeightPerAxle = null;
        numAxles = 0;
        // An empty BitSet means no hazardous materials. getHazMatBitmask() then returns 0 and
        // toString() prints "EMPTY".
        hazardousMaterials = new BitSet();
        hazardousMaterials.clear();
        // A new profile starts with one trailer rather than null.
        truckTrailers = TruckTrailers.TRAILERS_ONE;
        tractorVin = null;
        tractorNumber = null;
        trailerNumber = null;
        harmfulForWater = false;
    }

    /**
     * @param profileName name of the profile
     * @param length vehicle length
     * @param width vehicle width
     * @param height vehicle height
     * @param maxWeight gross weight
     */
    public TruckProfile(String profileName, VehicleDimension length, VehicleDimension width, VehicleDimension height,
        Weight maxWeight)
    {
        super(profileName, length, width, height, maxWeight);

        // Same defaults as the no-arg constructor. Keep the two in step so both constructors start
        // from the same truck-specific state.
        vehicleType = VehicleTypes.TRACTOR;
        maxWeightPerAxle = null;
        numAxles = 0;
        hazardousMaterials = new BitSet();
        hazardousMaterials.clear();
        truckTrailers = TruckTrailers.TRAILERS_ONE;
        tractorVin = null;
        tractorNumber = null;
        trailerNumber = null;
        harmfulForWater = false;
    }

    @Override
    public void addAudibleAdvisory(int advisory) {
        super.addAudibleAdvisory(advisory);
    }

    @Override
    public void addAudibleAdvisory(TruckAudibleAdvisories trucka) {
        super.addAudibleAdvisory(trucka);
    }

    /**
     * @param carriageType the carriageType to set
     */
    public void setCarriageType(CarriageTypes carriageType) {
        this.carriageType = carriageType;
    }
    /**
     * Same as above but by ordinal; out of range sets null
     * @param carriageType
     */
    public void setCarriageType(int carriageType) {
        final CarriageTypes value;
        // Any ordinal outside 0..values().length-1, negative included, clears the field to null
        // instead of throwing. getCarriageTypeOrdinal() then reports 0, so null does not
        // round-trip through the int forms.
        if (carriageType >= 0 && carriageType < CarriageTypes.values().length) {
            value = CarriageTypes.values()[carriageType];
        } else {
            value = null;
        }

        setCarriageType(value);
    }
    /**
     * @param explosiveMass the explosiveMass to set
     */
    public void setExplosiveMass(ExplosiveMasses explosiveMass) {
        this.explosiveMass = explosiveMass;
    }
    /**
     * Same as above but by ordinal; out of range sets null
     * @param explosiveMass
     */
    public void setExplosiveMass(int explosiveMass) {
        final ExplosiveMasses value;
        // Same range rule as setCarriageType(int): out-of-range ordinals store null.
        if (explosiveMass >= 0 && explosiveMass < ExplosiveMasses.values().length) {
            value = ExplosiveMasses.values()[explosiveMass];
        } else {
            value = null;
        }

        setExplosiveMass(value);
    }
    /**
     * @param bDouble true for a B-double, which ignores numTrailers
     * @param numTrailers number of trailers
     */
    public void setNumTrailers(boolean bDouble, int numTrailers) {
        // When bDouble is true, numTrailers is ignored. Otherwise only 0..9 map to a constant, and
        // any other count, including -1, stores null.
        this.truckTrailers = (bDouble) ? TruckTrailers.TRAILERS_B_DOUBLE : TruckTrailers.valueOf(numTrailers);
    }
    /**
     * @param numTrailers
     */
    public void setNumTrailers(TruckTrailers numTrailers) {
        this.truckTrailers = numTrailers;
    }

    /**
     * @param truckType the truckType to set
     */
    public void setTruckType(TruckTypes truckType) {
        this.truckType = truckType;
    }
    /**
     * Same as above but by ordinal; out of range sets null
     * @param truckType
     */
    public void setTruckType(int truckType) {
        final TruckTypes value;
        // Same range rule as setCarriageType(int): out-of-range ordinals store null.
        if (truckType >= 0 && truckType < TruckTypes.values().length) {
            value = TruckTypes.values()[truckType];
        } else {
            value = null;
        }

        setTruckType(value);
    }
    /**
     * @param tunnelRestriction
     */
    public void setTunnelRestriction(TunnelRestrictions tunnelRestriction) {
        this.tunnelRestriction = tunnelRestriction;
    }
    /**
     * Same as above but by ordinal; out of range sets null
     * @param tunnelRestriction
     */
    public void setTunnelRestriction(int tunnelRestriction) {
        final TunnelRestrictions value;
        // Same range rule as setCarriageType(int): out-of-range ordinals store null.
        if (tunnelRestriction >= 0 && tunnelRestriction < TunnelRestrictions.values().length) {
            value = TunnelRestrictions.values()[tunnelRestriction];
        } else {
            value = null;
        }

        setTunnelRestriction(value);
    }

    /**
     * Appends the hazardous material names separated by '|', or "EMPTY"
     * @param sb destination StringBuilder to append too
     */
    private void appendHazMatString(StringBuilder sb) {
        // Tests the BitSet itself, so no names are looked up when nothing is set.
        if (hazardousMaterials.isEmpty()) {
            sb.append("EMPTY");
        } else {
            // The separator goes only between names, so the output has no leading or trailing '|'.
            // Name order follows HashSet iteration, not ordinal order.
            boolean isFirst = true;
            for (TruckHazardousMaterials haz : getHazardousMaterials()) {
                if (isFirst) {
                    sb.append(haz.name());
                    isFirst = false;
                } else {
                    sb.append('|');
                    sb.append(haz.name());
                }
            }
        }
    }

    /**
     * @param truckHazMat
     */
    public void addHazardousMaterials(TruckHazardousMaterials truckHazMat) {
        // The bit index is the enum ordinal, so reordering TruckHazardousMaterials changes what
        // stored bits and integer masks mean. A null argument throws NullPointerException.
        hazardousMaterials.set(truckHazMat.ordinal());
    }

    @Override
    public boolean equals(Object object) {
        // The superclass fields decide first. If super.equals accepts an object that is not a
        // TruckProfile, the caught cast failure reports it as unequal.
        boolean isEqual = super.equals(object);

        if (isEqual == false) {
            return false;
        }

        TruckProfile compareProfile;
        try {
            compareProfile = (TruckProfile) object;
        } catch (ClassCastException e) {
            return false;
        }

        // Every field compared here is also hashed in hashCode(). Keep the two methods in step so
        // equal profiles hash equal.
        if (numAxles != compareProfile.numAxles) {
            return false;
        }

        if (truckTrailers != compareProfile.truckTrailers) {
            return false;
        }
        
        if (harmfulForWater != compareProfile.harmfulForWater) {
            return false;
        }

        if (tractorVin == null) {
            if (compareProfile.tractorVin != null) {
                return false;
            }
        } else if (tractorVin.equals(compareProfile.tractorVin) == false) {
            return false;
        }

        if (tractorNumber == null) {
            if (compareProfile.tractorNumber != null) {
                return false;
            }
        } else if (tractorNumber.equals(compareProfile.tractorNumber) == false) {
            return false;
        }

        if (trailerNumber == null) {
            if (compareProfile.trailerNumber != null) {
                return false;
            }
        } else if (trailerNumber.equals(compareProfile.trailerNumber) == false) {
            return false;
        }

        if (maxWeightPerAxle == null) {
            if (compareProfile.maxWeightPerAxle != null) {
                return false;
            }
        } else if (maxWeightPerAxle.equals(compareProfile.maxWeightPerAxle) == false) {
            return false;
        }

        // BitSet equality looks only at which bits are set, so the same materials reached through
        // different add/remove calls compare equal.
        if (hazardousMaterials == null) {
            if (compareProfile.hazardousMaterials != null) {
                return false;
            }
        } else if (hazardousMaterials.equals(compareProfile.hazardousMaterials) == false) {
            return false;
        }

        if (enumsOrNullEqual(truckType, compareProfile.truckType) == false) {
            return false;
        }
        if (enumsOrNullEqual(tunnelRestriction, compareProfile.tunnelRestriction) == false) {
            return false;
        }
        if (enumsOrNullEqual(carriageType, compareProfile.carriageType) == false) {
            return false;
        }
        if (enumsOrNullEqual(explosiveMass, compareProfile.explosiveMass) == false) {
            return false;
        }

        return true;
    }

    @Override
    public Set<TruckAudibleAdvisories> getAudibleAdvisories() {
        return super.getAudibleAdvisories();
    }

    @Override
    public int getAudibleAdvisoriesBitmask() {
        return super.getAudibleAdvisoriesBitmask();
    }

    /**
     * @return the carriageType
     */
    public CarriageTypes getCarriageType() {
        return carriageType;
    }

    /**
     * Same as above but as ordinal, 0 when null
     */
    public int getCarriageTypeOrdinal() {
        // Null and the first constant both give 0, so this getter cannot tell them apart.
        return carriageType == null ? 0 : carriageType.ordinal();
    }

    /**
     * @return the explosiveMass
     */
    public ExplosiveMasses getExplosiveMass() {
        return explosiveMass;
    }

    /**
     * Same as above but as ordinal, 0 when null
     */
    public int getExplosiveMassOrdinal() {
        return explosiveMass == null ? 0 : explosiveMass.ordinal();
    }

    /**
     * @return this object's hazmat loads represented as a 32bit integer bitmask
     */
    public int getHazMatBitmask() {
        // Example: bits 0 and 3 set give 1 + 8 = 9. Only the first 32 ordinals fit. Bit 31 makes
        // the result negative.
        int bitmask = 0;

        for (int i = 0;
            i < hazardousMaterials.length() && i < 32;
            ++i)
        {
            int shifted = hazardousMaterials.get(i) ? (1 << i)
                                                    : 0;
            // Each bit is added at most once, so the addition gives the same result as a bitwise
            // OR.
            bitmask += shifted;
        }

        return bitmask;
    }
    /** @return the set of hazardous materials */
    public Set<TruckHazardousMaterials> getHazardousMaterials() {
        final Set<TruckHazardousMaterials> hazardousMaterials;
        // The empty case returns an immutable shared set, and otherwise a new HashSet. Changing
        // the returned set never changes this profile.
        if (this.hazardousMaterials.isEmpty() == true) {
            // If no hazardous materials are present, just return.
            hazardousMaterials = Collections.emptySet();
        } else {
            hazardousMaterials = new HashSet<TruckHazardousMaterials>();
            for (TruckHazardousMaterials hazMat : TruckHazardousMaterials.values()) {
                if (this.hazardousMaterials.get(hazMat.ordinal()) == true) {
                    hazardousMaterials.add(hazMat);
                }
            }
        }

        return hazardousMaterials;
    }

    /** @return the number of hazardous materials */
    public int getHazardousMaterialsCount() {
        // Counts set bits. Example: a profile with two materials returns 2.
        return hazardousMaterials.cardinality();
    }

    /**
     * @return the maxWeightPerAxle
     */
    public Weight getMaxWeightPerAxle() {
        return maxWeightPerAxle;
    }

    /**
     * @return the number of trailers
     */
    public TruckTrailers getNumTrailers() {
        return truckTrailers;
    }
    /**
     * @return the numAxles
     */
    public int getNumberOfAxles() {
        return numAxles;
    }
    /**
     * Same as above but as a number, 0 when null and -1 for B-double
     */
    public int getNumberOfTrailers() {
        // The -1 for a B-double comes from TruckTrailers.
        return truckTrailers == null ? 0 : truckTrailers.getNumberOfTrailers();
    }

    /**
     * @return the tractorNumber
     */
    public String getTractorNumber() {
        return tractorNumber;
    }

    /**
     * @return the tractorVin
     */
    public String getTractorVin() {
        return tractorVin;
    }

    /**
     * @return the trailerNumber
     */
    public String getTrailerNumber() {
        return trailerNumber;
    }

    /**
     * @return the truckType
     */
    public TruckTypes getTruckType() {
        return truckType;
    }
    /**
     * Same as above but as ordinal, 0 when null
     */
    public int getTruckTypeOrdinal() {
        return truckType == null ? 0 : truckType.ordinal();
    }

    /**
     * @return the tunnelRestriction
     */
    public TunnelRestrictions getTunnelRestriction() {
        return tunnelRestriction;
    }
    /**
     * Same as above but as ordinal, 0 when null
     */
    public int getTunnelRestrictionOrdinal() {
        return tunnelRestriction == null ? 0 : tunnelRestriction.ordinal();
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 37 and then adds one field. Int overflow wraps silently, which
        // is harmless for a hash.
        int hashCode = super.hashCode();

        hashCode *= 37;
        if (maxWeightPerAxle == null) {
            hashCode += 0;
        } else {
            hashCode += maxWeightPerAxle.hashCode();
        }

        hashCode *= 37;
        hashCode += numAxles;

        hashCode *= 37;
        if (hazardousMaterials == null) {
            hashCode += 0;
        } else {
            hashCode += hazardousMaterials.hashCode();
        }

        hashCode *= 37;
        // True adds 0 and false adds 1. Only agreement with equals() matters here.
        if (harmfulForWater) {
            hashCode += 0;
        } else {
            hashCode += 1;
        }
        
        hashCode *= 37;
        hashCode += truckTrailers == null ? 0 : truckTrailers.ordinal();

        hashCode *= 37;
        if (tractorVin == null) {
            hashCode += 0;
        } else {
            hashCode += tractorVin.hashCode();
        }

        hashCode *= 37;
        if (tractorNumber == null) {
            hashCode += 0;
        } else {
            hashCode += tractorNumber.hashCode();
        }

        hashCode *= 37;
        if (trailerNumber == null) {
            hashCode += 0;
        } else {
            hashCode += trailerNumber.hashCode();
        }

        hashCode *= 37;
        if (truckType == null) {
            hashCode += 0;
        } else {
            // Enums contribute their ordinal rather than Enum.hashCode(), so the hash stays the
            // same across JVM runs.
            hashCode += truckType.ordinal();
        }

        hashCode *= 37;
        if (tunnelRestriction == null) {
            hashCode += 0;
        } else {
            hashCode += tunnelRestriction.ordinal();
        }

        hashCode *= 37;
        if (carriageType == null) {
            hashCode += 0;
        } else {
            hashCode += carriageType.ordinal();
        }

        hashCode *= 37;
        if (explosiveMass == null) {
            hashCode += 0;
        } else {
            hashCode += explosiveMass.ordinal();
        }

        return hashCode;
    }

    @Override
    public boolean isAlertNoTrucksAllowed() {
        return super.isAlertNoTrucksAllowed();
    }

    @Override
    public boolean isAlertSpeedLimitChange() {
        return super.isAlertSpeedLimitChange();
    }

    @Override
    public boolean isAllAudibleAdvisoriesSet() {
        return super.isAllAudibleAdvisoriesSet();
    }

    /**
     * @return the bDouble
     */
    public boolean isBDouble() {
        // A B-double is identified only by the TRAILERS_B_DOUBLE constant, not by a trailer count.
        return truckTrailers == TruckTrailers.TRAILERS_B_DOUBLE;
    }

    /**
     * @return true if the truck's load is harmful for water
     */
    public boolean isHarmfulForWater() {
        return harmfulForWater;
    }

    @Override
    public void removeAudibleAdvisory(TruckAudibleAdvisories audibleAdvisory) {
        super.removeAudibleAdvisory(audibleAdvisory);
    }

    /**
     * @param hazardousMaterial hazmat to remove
     */
    public void removeHazardousMaterials(TruckHazardousMaterials hazardousMaterial) {
        // Clearing a material that is not present leaves the set unchanged.
        hazardousMaterials.set(hazardousMaterial.ordinal(), false);
    }

    @Override
    public void setAlertNoTrucksAllowed(boolean noTrucks) {
        super.setAlertNoTrucksAllowed(noTrucks);
    }

    @Override
    public void setAlertSpeedLimitChange(boolean alertMessage) {
        super.setAlertSpeedLimitChange(alertMessage);
    }

    /**
     * @param harmfulForWater the harmfulForWater to set
     */
    public void setHarmfulForWater(boolean harmfulForWater) {
        this.harmfulForWater = harmfulForWater;
    }
    
    /**
     * @param maxWeightPerAxle the maxWeightPerAxle to set
     */
    public void setMaxWeightPerAxle(Weight maxWeightPerAxle) {
        this.maxWeightPerAxle = maxWeightPerAxle;
    }
    /**
     * Replaces the hazardous materials with those whose ordinal bit is set in the mask
     * @param mask
     */
    public void setMultipleHazMat(int mask) {
        // Clearing first makes the mask replace the current materials instead of merging with
        // them.
        hazardousMaterials.clear();

        for (TruckHazardousMaterials hazMat : TruckHazardousMaterials.values()) {
            // Example: mask 0b101 selects ordinals 0 and 2. Bits above the last ordinal are
            // ignored.
            int hazMatOrdinalBitShift = (1 << hazMat.ordinal()) & mask;
            if (hazMatOrdinalBitShift != 0) {
                addHazardousMaterials(hazMat);
            }
        }
    }
    /**
     * @param numberOfAxles the numAxles to set
     */
    public void setNumberOfAxles(int numberOfAxles) {
        this.numAxles = numberOfAxles;
    }
    /**
     * Replaces the hazardous materials with a single one given by ordinal
     * @param singleHazMat ordinal representing a TruckHazardousMaterials
     */
    public void setSingleHazMat(int singleHazMat) {
        // The set is cleared even when the ordinal is out of range, so an invalid ordinal leaves
        // no materials.
        hazardousMaterials.clear();

        if (singleHazMat >= 0
            && singleHazMat < TruckHazardousMaterials.values().length)
        {
            addHazardousMaterials(TruckHazardousMaterials.values()[singleHazMat]);
        }
    }

    /**
     * @param tractorNumber the tractorNumber to set
     */
    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    /**
     * @param tractorVin the tractorVin to set
     */
    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    /**
     * @param trailerNumber the trailerNumber to set
     */
    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    @Override
    public String toString() {
        // 1024 is only the starting capacity; the builder grows if the text is longer.
        StringBuilder sb = new StringBuilder(1024);

        sb.append("TruckProfile(");
        sb.append(profileName);
        sb.append(", vehicleType=");
        sb.append(vehicleType.name());
        sb.append(", length="); sb.append(length);
        sb.append(", width="); sb.append(width);
        sb.append(", height="); sb.append(height);
        sb.append(", grossWeight="); sb.append(grossWeight);
        sb.append(", axleWeight="); sb.append(maxWeightPerAxle);
        sb.append(", numAxles="); sb.append(numAxles);
        // Example: 27.777 prints as "27.78 mps". String.format uses the default locale, so the
        // decimal separator can be a comma.
        sb.append(", maxSpeed="); sb.append(String.format("%.2f mps", maxSpeed));
        sb.append(", hazMat="); appendHazMatString(sb);
        sb.append(", audibleAlerts="); appendAudibleAdvisoriesString(sb);
        sb.append(", noTrucksAllowedAlert="); sb.append(alertNoTrucksAllowed);
        sb.append(", speedLimitChangeAlert="); sb.append(alertSpeedLimitChange);
        sb.append(", trailers="); sb.append(truckTrailers == null ? null : truckTrailers.name());
        sb.append(", tractorVin="); sb.append(tractorVin);
        sb.append(", tractorNumber="); sb.append(tractorNumber);
        sb.append(", trailerNumber="); sb.append(trailerNumber);
        sb.append(')');

        return sb.toString();
    }

    @Override
    public void validate()
        throws InvalidProfileException
    {
        // Superclass checks run first, and their exceptions propagate before any truck-specific
        // check.
        super.validate();

        // Only the two truck vehicle types are valid for a truck profile
        if (getVehicleType() != VehicleTypes.TRACTOR
            && getVehicleType() != VehicleTypes.STRAIGHT_TRUCK )
        {
            throw new InvalidProfileException("vehicle type must be a truck type");
        }

        // Covers the gross weight through the superclass and also the per-axle weight.
        validateWeights();

        // 0 means unknown and passes. Any other value must be 2..255, so 1 is rejected.
        if (numAxles != UNKNOWN_NUM_AXLES
            && (numAxles < MIN_NUM_AXLES
                || numAxles > MAX_NUM_AXLES))
        {
            throw new InvalidProfileException(String.format("Number of Axles must be between 0 and %d", MAX_NUM_AXLES));
        }

        // Null strings skip the check. Limits count chars: 17 for the VIN, 10 for each number.
        if (getTractorVin() != null
            && getTractorVin().length() > TRACTOR_VIN_MAX_LENGTH)
        {
            throw new InvalidProfileException(String.format("Tractor VIN string is too long. Maximum length is %d.", TRACTOR_VIN_MAX_LENGTH));
        }

        if (getTractorNumber() != null 
            && getTractorNumber().length() > TRACTOR_NUMBER_MAX_LENGTH)
        {
            throw new InvalidProfileException(String.format("Tractor number string is too long. Maximum length is %d.", TRACTOR_NUMBER_MAX_LENGTH));
        }

        if (getTrailerNumber() != null
            && getTrailerNumber().length() > TRAILER_NUMBER_MAX_LENGTH)
        {
            throw new InvalidProfileException(String.format("Trailer number string is too long. Maximum length is %d.", TRAILER_NUMBER_MAX_LENGTH));
        }
    }

    @Override
    public void validateWeights()
            throws InvalidProfileException {
        super.validateWeights();
        // Per-axle weight is optional, so null is skipped rather than rejected.
        if(getMaxWeightPerAxle() != null) {
            getMaxWeightPerAxle().validate();
        }
    }

}
