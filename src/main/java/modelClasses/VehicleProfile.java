/*
 * Carries one vehicle setup as a Serializable value: the tractor's identity, three trailer slots,
 * mileage figures and account ids. It is filled either all at once by the 27-argument constructor,
 * or field by field through the setters starting from the no-arg constructor's defaults. No method
 * here derives or checks one field from another. Each getter and setter touches exactly one field,
 * so keeping the figures consistent is up to the callers.
 */
package modelClasses;

import java.io.Serializable;
import ecm.data.ECMDoubleValue;

/**
 * The tractor and up to three trailers the driver is using, with plates, registrations and VINs, odometer offsets and the asset, client and home base ids.
 */
public class VehicleProfile implements Serializable {
    /**
     * ECM, visual and offset mileage are three separate doubles, and nothing in this class
     * computes one from the others.
     */
    private double ecmVehicleMiles;
    private int fuelType;
    /**
     * Boxed, unlike the other ids, so it holds null when the constructor or setHosAssetId is given
     * null; unboxing that null into an int throws NullPointerException.
     */
    private Integer hosAssetId = 0;
    private int hosClientId;
    private int hosHomeBaseId;
    /**
     * Serialized with the rest of the profile, so when it is non-null its class has to be
     * Serializable, or writing the profile fails with NotSerializableException.
     */
    private ECMDoubleValue lastEcmVehicleMiles;
    private double offsetVehicleMile;
    /**
     * Strings default to empty only through the no-arg constructor; the full constructor and the
     * setters store whatever they get, null included.
     */
    private String tractorLicensePlate = "";
    private String tractorNumber = "";
    private String tractorRegistration = "";
    private String tractorVin = "";
    /**
     * Trailer data is kept in three parallel slots, each with number, VIN, plate and registration:
     * slot one has no suffix, and slots two and three end in 2 and 3.
     */
    private String trailerLicensePlate = "";
    private String trailerLicensePlate2 = "";
    private String trailerLicensePlate3 = "";
    private String trailerNumber = "";
    private String trailerNumber2 = "";
    private String trailerNumber3 = "";
    private String trailerRegistration = "";
    private String trailerRegistration2 = "";
    private String trailerRegistration3 = "";
    private String trailerVin = "";
    private String trailerVin2 = "";
    private String trailerVin3 = "";
    private double visualVehicleMile;
    /**
     * The two DVIR template fields can only be set through the full constructor, and
     * hosAssetSubTypeId also through setHosAssetSubTypeId; isCustomDVIRTemplateRestricted is an
     * int, not a boolean.
     */
    private int defaultCustomDVIRTemplateId;
    private int isCustomDVIRTemplateRestricted;
    private int hosAssetSubTypeId;

    /**
     * Leaves all numbers at 0, hosAssetId at 0 rather than null, lastEcmVehicleMiles null and
     * every string empty.
     */
    public VehicleProfile() {
    }

    /**
     * Arguments are not grouped by topic: tractor, trailer one, the four mileage values, trailer
     * two, client and asset ids, trailer three, then home base, DVIR template fields, asset
     * subtype and fuel type. Neighbouring parameters often share a type, so a swapped pair
     * compiles without error; for example, trailerVin2 and trailerLicensePlate2 exchanged are
     * stored in each other's fields.
     */
    public VehicleProfile(String tractorNumber, String tractorVin, String tractorLicensePlate, String tractorRegistration,
                          String trailerNumber, String trailerVin, String trailerLicensePlate, String trailerRegistration,
                          double visualVehicleMile, double offsetVehicleMile, double ecmVehicleMiles, ECMDoubleValue lastEcmVehicleMiles,
                          String trailerNumber2, String trailerVin2, String trailerLicensePlate2, String trailerRegistration2,
                          int hosClientId, Integer hosAssetId,
                          String trailerNumber3, String trailerVin3, String trailerLicensePlate3, String trailerRegistration3,
                          int hosHomeBaseId, int defaultCustomDVIRTemplateId, int isCustomDVIRTemplateRestricted,
                          int hosAssetSubTypeId, int fuelType) {
        this.tractorNumber = tractorNumber;
        this.tractorVin = tractorVin;
        this.tractorLicensePlate = tractorLicensePlate;
        this.tractorRegistration = tractorRegistration;
        this.trailerNumber = trailerNumber;
        this.trailerVin = trailerVin;
        this.trailerLicensePlate = trailerLicensePlate;
        this.trailerRegistration = trailerRegistration;
        this.visualVehicleMile = visualVehicleMile;
        this.offsetVehicleMile = offsetVehicleMile;
        this.ecmVehicleMiles = ecmVehicleMiles;
        // Stores the reference as given, so the profile and the caller share the same
        // ECMDoubleValue object.
        this.lastEcmVehicleMiles = lastEcmVehicleMiles;
        this.trailerNumber2 = trailerNumber2;
        this.trailerVin2 = trailerVin2;
        this.trailerLicensePlate2 = trailerLicensePlate2;
        this.trailerRegistration2 = trailerRegistration2;
        this.hosClientId = hosClientId;
        // A null here replaces the default 0 and is returned as is by getHosAssetId.
        this.hosAssetId = hosAssetId;
        this.trailerNumber3 = trailerNumber3;
        this.trailerVin3 = trailerVin3;
        this.trailerLicensePlate3 = trailerLicensePlate3;
        this.trailerRegistration3 = trailerRegistration3;
        this.hosHomeBaseId = hosHomeBaseId;
        this.defaultCustomDVIRTemplateId = defaultCustomDVIRTemplateId;
        this.isCustomDVIRTemplateRestricted = isCustomDVIRTemplateRestricted;
        this.hosAssetSubTypeId = hosAssetSubTypeId;
        this.fuelType = fuelType;
    }

    public double getEcmVehicleMiles() {
        return ecmVehicleMiles;
    }

    public int getFuelType() {
        return fuelType;
    }

    /**
     * Returns the boxed value; compare it with equals, not ==, since == on two Integer objects
     * compares identity for values outside the small cached range.
     */
    public Integer getHosAssetId() {
        return hosAssetId;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public int getHosHomeBaseId() {
        return hosHomeBaseId;
    }

    /**
     * Returns the stored object itself, not a copy. It is null on a profile built with the no-arg
     * constructor until it is set.
     */
    public ECMDoubleValue getLastEcmVehicleMiles() {
        return lastEcmVehicleMiles;
    }

    public double getOffsetVehicleMile() {
        return offsetVehicleMile;
    }

    public String getTractorLicensePlate() {
        return tractorLicensePlate;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public String getTractorRegistration() {
        return tractorRegistration;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public String getTrailerLicensePlate() {
        return trailerLicensePlate;
    }

    public String getTrailerLicensePlate2() {
        return trailerLicensePlate2;
    }

    public String getTrailerLicensePlate3() {
        return trailerLicensePlate3;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public String getTrailerNumber2() {
        return trailerNumber2;
    }

    public String getTrailerNumber3() {
        return trailerNumber3;
    }

    public String getTrailerRegistration() {
        return trailerRegistration;
    }

    public String getTrailerRegistration2() {
        return trailerRegistration2;
    }

    public String getTrailerRegistration3() {
        return trailerRegistration3;
    }

    public String getTrailerVin() {
        return trailerVin;
    }

    public String getTrailerVin2() {
        return trailerVin2;
    }

    public String getTrailerVin3() {
        return trailerVin3;
    }

    public double getVisualVehicleMile() {
        return visualVehicleMile;
    }

    public void setEcmVehicleMiles(double ecmVehicleMiles) {
        this.ecmVehicleMiles = ecmVehicleMiles;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    /**
     * Named without the hos prefix, yet it writes hosHomeBaseId, the field that getHosHomeBaseId
     * reads.
     */
    public void setHomeBaseId(int homeBaseId) {
        this.hosHomeBaseId = homeBaseId;
    }

    public void setHosAssetId(Integer hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public void setHosAssetSubTypeId(int hosAssetSubTypeId) {
        this.hosAssetSubTypeId = hosAssetSubTypeId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setLastEcmVehicleMiles(ECMDoubleValue lastEcmVehicleMiles) {
        this.lastEcmVehicleMiles = lastEcmVehicleMiles;
    }

    /**
     * Only stores the offset; the ECM and visual mileage are left unchanged.
     */
    public void setOffsetVehicleMile(double offsetVehicleMile) {
        this.offsetVehicleMile = offsetVehicleMile;
    }

    public void setTractorLicensePlate(String tractorLicensePlate) {
        this.tractorLicensePlate = tractorLicensePlate;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorRegistration(String tractorRegistration) {
        this.tractorRegistration = tractorRegistration;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setTrailerLicensePlate(String trailerLicensePlate) {
        this.trailerLicensePlate = trailerLicensePlate;
    }

    public void setTrailerLicensePlate2(String trailerLicensePlate2) {
        this.trailerLicensePlate2 = trailerLicensePlate2;
    }

    public void setTrailerLicensePlate3(String trailerLicensePlate3) {
        this.trailerLicensePlate3 = trailerLicensePlate3;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public void setTrailerNumber2(String trailerNumber2) {
        this.trailerNumber2 = trailerNumber2;
    }

    public void setTrailerNumber3(String trailerNumber3) {
        this.trailerNumber3 = trailerNumber3;
    }

    public void setTrailerRegistration(String trailerRegistration) {
        this.trailerRegistration = trailerRegistration;
    }

    public void setTrailerRegistration2(String trailerRegistration2) {
        this.trailerRegistration2 = trailerRegistration2;
    }

    public void setTrailerRegistration3(String trailerRegistration3) {
        this.trailerRegistration3 = trailerRegistration3;
    }

    public void setTrailerVin(String trailerVin) {
        this.trailerVin = trailerVin;
    }

    public void setTrailerVin2(String trailerVin2) {
        this.trailerVin2 = trailerVin2;
    }

    public void setTrailerVin3(String trailerVin3) {
        this.trailerVin3 = trailerVin3;
    }

    public void setVisualVehicleMile(double visualVehicleMile) {
        this.visualVehicleMile = visualVehicleMile;
    }
}
