/*
 * Represents a fuel receipt as JSON, with every field written by Gson under a short key from fr1
 * to fr24. The constructor zeroes the numeric fields and empties the strings, with the currency
 * defaulting to 1, and convertToFuelRequest then copies a FuelReceipt model into it. The fields
 * are declared alphabetically, so their order does not follow the key numbers.
 */
package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import modelClasses.fuelReceipt.FuelReceipt;

import utils.Utils;

public class FuelReceiptRequest implements Serializable {

    @SerializedName("fr11")
    private String  address;

    /**
     * Key fr24; the copy fills it from the receipt's getCanEdit value, not from a field with a
     * matching name.
     */
    @SerializedName("fr24")
    private int     driverOwner;

    @SerializedName("fr12")
    private String  city;

    /**
     * Starts at 1, the only numeric field whose default is not 0; the copy replaces it with the
     * receipt's getCurrencyUnit value.
     */
    @SerializedName("fr23")
    private int     currencyType;

    @SerializedName("fr22")
    private String  fileName;

    /**
     * Doubles such as this one start at 0d in the constructor and are copied straight from the
     * receipt.
     */
    @SerializedName("fr19")
    private double  fuelExpenses;

    @SerializedName("fr18")
    private double  fuelPurchased;

    @SerializedName("fr17")
    private int     fuelType;

    @SerializedName("fr4")
    private int     hosAccountId;

    @SerializedName("fr7")
    private int     hosAssetId;

    @SerializedName("fr3")
    private int     hosClientId;

    @SerializedName("fr6")
    private int     hosCoDriverId;

    @SerializedName("fr5")
    private int     hosDriverId;

    /**
     * Key fr1; like the other ids it is a primitive int, so it can never be null and reads 0 until
     * set.
     */
    @SerializedName("fr1")
    private int     hosFuelReceiptId;

    @SerializedName("fr14")
    private double  latitude;

    @SerializedName("fr15")
    private double  longitude;

    @SerializedName("fr21")
    private String  notes;

    /**
     * The receipt under fr20 and fileName under fr22 both start empty and take the receipt's
     * values on copy, null included.
     */
    @SerializedName("fr20")
    private String  receipt;

    @SerializedName("fr16")
    private String  referenceNumber;

    @SerializedName("fr13")
    private String  state;

    /**
     * Key fr2; a primitive long that starts at 0.
     */
    @SerializedName("fr2")
    private long    timestamp;

    @SerializedName("fr8")
    private String  tractorNumber;

    @SerializedName("fr9")
    private String  tractorVin;

    /**
     * Stored under key fr10 and, like the coordinates, starts at 0d.
     */
    @SerializedName("fr10")
    private double  vehicleMiles;

    public FuelReceiptRequest(){
        super();

        // Chained assignment sets all six ids to 0 in one statement, evaluated from right to left.
        hosFuelReceiptId    = hosCoDriverId = hosDriverId = hosAssetId = hosClientId = hosAccountId = 0;
        timestamp           = 0;
        tractorNumber       = "";
        tractorVin          = "";
        vehicleMiles        = 0d;
        address             = "";
        city                = "";
        state               = "";
        latitude            = 0d;
        longitude           = 0d;
        referenceNumber     = "";
        fuelType            = 0;
        fuelPurchased       = 0d;
        fuelExpenses        = 0d;
        receipt             = "";
        notes               = "";
        driverOwner         = 0;
        fileName            = "";
        currencyType        = 1;
    }


    /**
     * Copies every field from the FuelReceipt in one pass; a null receipt leaves the request as
     * constructed. Any exception from a getter is caught and its message sent to Crashlytics
     * instead of propagating. Fields assigned before the failing line keep the receipt's values
     * while later ones keep their previous values, so the request can end up only partly copied.
     */
    public void convertToFuelRequest(FuelReceipt fuel) {
        if (fuel != null){
            try {
                hosFuelReceiptId    = fuel.getHosFuelReceiptId();
                timestamp           = fuel.getTimestamp();
                hosClientId         = fuel.getHosClientId();
                hosAccountId        = fuel.getHosAccountId();
                hosDriverId         = fuel.getHosDriverId();
                hosCoDriverId       = fuel.getHosCoDriverId();
                hosAssetId          = fuel.getHosAssetId();
                tractorNumber       = fuel.getTractorNumber();
                tractorVin          = fuel.getTractorVin();
                vehicleMiles        = fuel.getVehicleMiles();
                address             = fuel.getAddress();
                city                = fuel.getCity();
                state               = fuel.getState();
                latitude            = fuel.getLatitude();
                longitude           = fuel.getLongitude();
                referenceNumber     = fuel.getReferenceNumber();
                fuelType            = fuel.getFuelType();
                fuelPurchased       = fuel.getFuelPurchased();
                fuelExpenses        = fuel.getFuelExpenses();
                receipt             = fuel.getReceipt();
                notes               = fuel.getNotes();
                // driverOwner takes the receipt's edit flag; the names differ, but the value is
                // the same.
                driverOwner         = fuel.getCanEdit();
                fileName            = fuel.getFileName();
                // The model's currency unit becomes the request's currencyType.
                currencyType        = fuel.getCurrencyUnit();

            }catch (Exception error){
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptRequest:convertToFuelRequest: ", error.getMessage());
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    /**
     * 1 unless a setter or the copy supplied another value.
     */
    public int getCurrencyType() {
        return currencyType;
    }

    /**
     * Returns the value copied from the receipt's getCanEdit, or 0 from the constructor.
     */
    public int getDriverOwner() {
        return driverOwner;
    }

    public String getFileName() {
        return fileName;
    }

    public double getFuelExpenses() {
        return fuelExpenses;
    }

    public double getFuelPurchased() {
        return fuelPurchased;
    }

    public int getFuelType() {
        return fuelType;
    }

    public int getHosAccountId() {
        return hosAccountId;
    }

    public int getHosAssetId() {
        return hosAssetId;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public int getHosCoDriverId() {
        return hosCoDriverId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getHosFuelReceiptId() {
        return hosFuelReceiptId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNotes() {
        return notes;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public double getVehicleMiles() {
        return vehicleMiles;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * There is no range check, so any int is stored.
     */
    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    public void setDriverOwner(int driverOwner) {
        this.driverOwner = driverOwner;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFuelExpenses(double fuelExpenses) {
        this.fuelExpenses = fuelExpenses;
    }

    public void setFuelPurchased(double fuelPurchased) {
        this.fuelPurchased = fuelPurchased;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public void setHosAccountId(int hosAccountId) {
        this.hosAccountId = hosAccountId;
    }

    public void setHosAssetId(int hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosCoDriverId(int hosCoDriverId) {
        this.hosCoDriverId = hosCoDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setHosFuelReceiptId(int hosFuelReceiptId) {
        this.hosFuelReceiptId = hosFuelReceiptId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Stores the value unchanged; this class performs no unit conversion.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setVehicleMiles(double vehicleMiles) {
        this.vehicleMiles = vehicleMiles;
    }
}
