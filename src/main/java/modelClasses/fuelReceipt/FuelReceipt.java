/*
 * Carries one fuel receipt between three places: a SQLite row read by ConvertToEntity and written
 * back by ConvertToValues, the server copy applied by convertToFuelReceiptResponse, and the
 * picture bytes that EncodeDocument turns into Base64 text. Both database methods use the same
 * column names, so a new field needs a matching key in each to survive a save and reload. The
 * enum-backed fields hold ordinals, so the order of the DocOrigin and DocUploadStatus constants is
 * part of what gets stored. Failures in encoding or in copying the server data go to Crashlytics
 * instead of being thrown.
 */
package modelClasses.fuelReceipt;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import java.io.Serializable;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocUploadStatus;
import modelClasses.requests.FuelReceiptRequest;
import utils.Utils;

/**
 * A fuel receipt: where and when, the tractor, fuel bought and paid, its picture file and upload state.
 */
public class FuelReceipt implements Serializable {
    private String address = "";
    /**
     * Filled from the request's driver owner value in convertToFuelReceiptResponse.
     */
    private int canEdit;
    private String city = "";
    private int currencyUnit;
    private String fileName = "";
    /**
     * Not touched by convertToFuelReceiptResponse, unlike fileName, so the local path survives a
     * server refresh.
     */
    private String filePath = "";
    private double fuelExpenses;
    private double fuelPurchased;
    private int fuelType;
    /**
     * Not part of the server copy either; it changes only through setGasUnit or a database read.
     */
    private int gasUnit;
    private int hosAccountId;
    private int hosAssetId;
    private int hosClientId;
    private int hosCoDriverId;
    private int hosDriverId;
    /**
     * Server-side id, kept in the hosFuelReceiptId column and separate from localFuelReceiptId.
     */
    private int hosFuelReceiptId;
    private double latitude;
    /**
     * Local row key read from the fuelReceiptId column. ConvertToValues leaves it out, so it is
     * never written back through this object.
     */
    private int localFuelReceiptId;
    private double longitude;
    private String mobileId = "";
    private String notes = "";
    /**
     * A DocOrigin ordinal, stored in the documentOrigin column rather than under this field's
     * name; UNKNOWN until set.
     */
    private int originDocument = DocOrigin.UNKNOWN.ordinal();
    /**
     * Base64 text of the picture, as produced by EncodeDocument.
     */
    private String receipt = "";
    private String referenceNumber = "";
    private String state = "";
    /**
     * A DocUploadStatus ordinal.
     */
    private int status;
    private long timestamp;
    private String tractorNumber = "";
    private String tractorVin = "";
    private double vehicleMiles;
    /**
     * Has no getter; it leaves this object only through ConvertToValues.
     */
    private long serverTimestamp;

    /**
     * Reads the row the cursor currently points at, so the caller must move the cursor to a row
     * first. getColumnIndex returns -1 for a missing column and reading index -1 raises an
     * exception, so all 31 columns named here must be in the query's projection.
     */
    public void ConvertToEntity(Cursor cursor) {
        localFuelReceiptId = cursor.getInt(cursor.getColumnIndex("fuelReceiptId"));
        hosFuelReceiptId = cursor.getInt(cursor.getColumnIndex("hosFuelReceiptId"));
        mobileId = cursor.getString(cursor.getColumnIndex("mobileId"));
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        hosClientId = cursor.getInt(cursor.getColumnIndex("hosClientId"));
        hosAccountId = cursor.getInt(cursor.getColumnIndex("hosAccountId"));
        hosDriverId = cursor.getInt(cursor.getColumnIndex("hosDriverId"));
        hosCoDriverId = cursor.getInt(cursor.getColumnIndex("hosCoDriverId"));
        tractorNumber = cursor.getString(cursor.getColumnIndex("tractorNumber"));
        tractorVin = cursor.getString(cursor.getColumnIndex("tractorVin"));
        hosAssetId = cursor.getInt(cursor.getColumnIndex("hosAssetId"));
        vehicleMiles = cursor.getDouble(cursor.getColumnIndex("vehicleMiles"));
        address = cursor.getString(cursor.getColumnIndex("address"));
        city = cursor.getString(cursor.getColumnIndex("city"));
        state = cursor.getString(cursor.getColumnIndex("state"));
        latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        fuelType = cursor.getInt(cursor.getColumnIndex("fuelType"));
        referenceNumber = cursor.getString(cursor.getColumnIndex("referenceNumber"));
        fuelPurchased = cursor.getDouble(cursor.getColumnIndex("fuelPurchased"));
        fuelExpenses = cursor.getDouble(cursor.getColumnIndex("fuelExpenses"));
        receipt = cursor.getString(cursor.getColumnIndex("receipt"));
        notes = cursor.getString(cursor.getColumnIndex("notes"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        canEdit = cursor.getInt(cursor.getColumnIndex("canEdit"));
        serverTimestamp = cursor.getLong(cursor.getColumnIndex("serverTimestamp"));
        originDocument = cursor.getInt(cursor.getColumnIndex("documentOrigin"));
        filePath = cursor.getString(cursor.getColumnIndex("filePath"));
        fileName = cursor.getString(cursor.getColumnIndex("fileName"));
        gasUnit = cursor.getInt(cursor.getColumnIndex("gasUnit"));
        currencyUnit = cursor.getInt(cursor.getColumnIndex("currencyUnit"));
    }

    /**
     * fuelReceiptId is not included: it is the row key.
     */
    public ContentValues ConvertToValues() {
        // Holds 30 keys. Each matches a column name read by ConvertToEntity, with originDocument
        // saved as documentOrigin.
        ContentValues values = new ContentValues();
        values.put("hosFuelReceiptId", hosFuelReceiptId);
        values.put("mobileId", mobileId);
        values.put("timestamp", timestamp);
        values.put("hosClientId", hosClientId);
        values.put("hosAccountId", hosAccountId);
        values.put("hosDriverId", hosDriverId);
        values.put("hosCoDriverId", hosCoDriverId);
        values.put("tractorNumber", tractorNumber);
        values.put("tractorVin", tractorVin);
        values.put("hosAssetId", hosAssetId);
        values.put("vehicleMiles", vehicleMiles);
        values.put("address", address);
        values.put("city", city);
        values.put("state", state);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("fuelType", fuelType);
        values.put("referenceNumber", referenceNumber);
        values.put("fuelPurchased", fuelPurchased);
        values.put("fuelExpenses", fuelExpenses);
        values.put("receipt", receipt);
        values.put("notes", notes);
        values.put("status", status);
        values.put("canEdit", canEdit);
        values.put("serverTimestamp", serverTimestamp);
        // The only key whose name differs from its field; ConvertToEntity reads it back under the
        // same name.
        values.put("documentOrigin", originDocument);
        values.put("filePath", filePath);
        values.put("fileName", fileName);
        values.put("gasUnit", gasUnit);
        values.put("currencyUnit", currencyUnit);
        return values;
    }

    /**
     * Base64.DEFAULT turns every 3 input bytes into 4 characters and adds line breaks, so 300
     * bytes give 400 characters plus the breaks. On failure the error is logged and the receipt
     * keeps its previous text.
     */
    public void EncodeDocument(byte[] documentData) {
        try {
            this.setReceipt(Base64.encodeToString(documentData, Base64.DEFAULT));
        } catch (Exception ex) {
            // Only the exception message is logged, not its stack trace.
            Utils.SendErrorToFirebaseCrashlytics("FuelReceipt:EncodeDocument:", ex.getMessage());
        }
    }

    /**
     * Fills this receipt from the server copy; the server copy is uploaded, so status is completed.
     */
    public void convertToFuelReceiptResponse(FuelReceiptRequest request) {
        // A null request changes nothing. mobileId, filePath, originDocument, gasUnit,
        // serverTimestamp and localFuelReceiptId are never touched here, so data held only on the
        // device stays.
        if (request != null) {
            // If a getter throws midway, the fields already assigned keep their new values and the
            // rest keep their old ones, so the object can end up partly updated.
            try {
                hosFuelReceiptId = request.getHosFuelReceiptId();
                timestamp = request.getTimestamp();
                hosClientId = request.getHosClientId();
                hosAccountId = request.getHosAccountId();
                hosDriverId = request.getHosDriverId();
                hosCoDriverId = request.getHosCoDriverId();
                hosAssetId = request.getHosAssetId();
                tractorNumber = request.getTractorNumber();
                tractorVin = request.getTractorVin();
                vehicleMiles = request.getVehicleMiles();
                address = request.getAddress();
                city = request.getCity();
                state = request.getState();
                latitude = request.getLatitude();
                longitude = request.getLongitude();
                referenceNumber = request.getReferenceNumber();
                fuelType = request.getFuelType();
                fuelPurchased = request.getFuelPurchased();
                fuelExpenses = request.getFuelExpenses();
                // Cleared rather than taken from the request, which drops any Base64 text set by
                // EncodeDocument.
                receipt = "";
                notes = request.getNotes();
                canEdit = request.getDriverOwner();
                fileName = request.getFileName();
                currencyUnit = request.getCurrencyType();
                status = DocUploadStatus.COMPLETED.ordinal();
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("FuelReceipt:convertToFuelReceiptResponse: ", ex.getMessage());
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public int getCanEdit() {
        return canEdit;
    }

    public String getCity() {
        return city;
    }

    public int getCurrencyUnit() {
        return currencyUnit;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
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

    public int getGasUnit() {
        return gasUnit;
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

    /**
     * Zero until ConvertToEntity or setLocalFuelReceiptId fills it.
     */
    public int getLocalFuelReceiptId() {
        return localFuelReceiptId;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMobileId() {
        return mobileId;
    }

    public String getNotes() {
        return notes;
    }

    public int getOriginDocument() {
        return originDocument;
    }

    /**
     * Empty by default and after convertToFuelReceiptResponse; it holds Base64 only after
     * EncodeDocument or setReceipt.
     */
    public String getReceipt() {
        return receipt;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getState() {
        return state;
    }

    /**
     * Compare against DocUploadStatus ordinals, such as COMPLETED.ordinal() after a server
     * refresh.
     */
    public int getStatus() {
        return status;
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

    public void setCanEdit(int canEdit) {
        this.canEdit = canEdit;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCurrencyUnit(int currencyUnit) {
        this.currencyUnit = currencyUnit;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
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

    public void setGasUnit(int gasUnit) {
        this.gasUnit = gasUnit;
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

    /**
     * The value stays in memory only, because ConvertToValues omits this field.
     */
    public void setLocalFuelReceiptId(int localFuelReceiptId) {
        this.localFuelReceiptId = localFuelReceiptId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Takes a DocOrigin ordinal; nothing checks the range, so any int is stored as given.
     */
    public void setOriginDocument(int originDocument) {
        this.originDocument = originDocument;
    }

    /**
     * EncodeDocument goes through here; any string is accepted as is, with no encoding applied.
     */
    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Takes a DocUploadStatus ordinal; convertToFuelReceiptResponse overwrites it with COMPLETED.
     */
    public void setStatus(int status) {
        this.status = status;
    }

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
