/*
 * Holds a carrier's settings, mostly integer flags and a time zone, and moves them between a
 * database row, ContentValues and Gson JSON keyed by the short annotated names. ConvertToEntity
 * and ConvertToValues use the same column keys, so writing a client and reading it back restores
 * every field. Both methods catch any exception and pass a label and the exception message to
 * utils.Utils.SendErrorToFirebaseCrashlytics instead of throwing, so on failure callers get a
 * partly filled object or map. toString yields the carrier name.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HosClient implements Serializable {

    /**
     * The first eight fields have package access, so other classes in modelClasses can change them
     * without going through the setters.
     */
    @SerializedName("c1")
    int hosClientId;

    @SerializedName("c2")
    String carrierName;

    @SerializedName("c3")
    String carrierId;

    @SerializedName("c4")
    String carrierAddress;

    /**
     * The flags are boxed Integer and can therefore hold null; the constructor starts each at 0,
     * but a setter can still store null.
     */
    @SerializedName("c5")
    Integer dtcCodes;

    @SerializedName("c6")
    Integer ecmAutomatic;

    @SerializedName("c7")
    Integer forceAssetSelection;

    @SerializedName("c8")
    Integer forceECMLinkConnection;

    @SerializedName("c9")
    private Integer timeZone;

    @SerializedName("c10")
    private Integer canadaEnabled;

    @SerializedName("c11")
    private Integer workOrderEnabled;

    /**
     * Defaults are blank text and zero for every number, so a newly built client has no null
     * field.
     */
    public HosClient() {
        hosClientId = 0;
        carrierName = "";
        carrierId = "";
        carrierAddress = "";
        dtcCodes = 0;
        ecmAutomatic = 0;
        forceAssetSelection = 0;
        forceECMLinkConnection = 0;
        timeZone = 0;
        canadaEnabled = 0;
        workOrderEnabled = 0;
    }

    /**
     * Columns are looked up by name; the lint suppression hides that getColumnIndex gives -1 for
     * an absent column, and any exception that follows is caught below.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        try {
            setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
            setCarrierName(cursor.getString(cursor.getColumnIndex("carrierName")));
            setCarrierId(cursor.getString(cursor.getColumnIndex("carrierId")));
            setCarrierAddress(cursor.getString(cursor.getColumnIndex("carrierAddress")));
            setDtcCodes(cursor.getInt(cursor.getColumnIndex("dtcCodes")));
            setEcmAutomatic(cursor.getInt(cursor.getColumnIndex("ecmAutomatic")));
            // The asset-selection field is stored under forceVehicleSelection, and ConvertToValues
            // uses the same key, so both places must change together.
            setForceAssetSelection(cursor.getInt(cursor.getColumnIndex("forceVehicleSelection")));
            setForceECMLinkConnection(cursor.getInt(cursor.getColumnIndex("forceECMLinkConnection")));
            setTimeZone(cursor.getInt(cursor.getColumnIndex("timeZone")));
            setCanadaEnabled(cursor.getInt(cursor.getColumnIndex("canadaEnabled")));
            setWorkOrderEnabled(cursor.getInt(cursor.getColumnIndex("workOrderEnabled")));
        } catch(Exception e) {
            utils.Utils.SendErrorToFirebaseCrashlytics("HosClient:ConvertToEntity: ", e.getMessage());
        }
    }

    public ContentValues ConvertToValues() {

        ContentValues values = new ContentValues();
        try {
            values.put("hosClientId", getHosClientId());
            values.put("carrierName", getCarrierName());
            values.put("carrierId", getCarrierId());
            values.put("carrierAddress", getCarrierAddress());
            values.put("dtcCodes", getDtcCodes());
            values.put("ecmAutomatic", getEcmAutomatic());
            values.put("forceVehicleSelection", getForceAssetSelection());
            values.put("forceECMLinkConnection", getForceECMLinkConnection());
            values.put("timeZone", getTimeZone());
            values.put("canadaEnabled", getCanadaEnabled());
            values.put("workOrderEnabled", getWorkOrderEnabled());
        } catch(Exception e) {
            utils.Utils.SendErrorToFirebaseCrashlytics("HosClient:ConvertToValues: ", e.getMessage());
        }
        // The map is returned even after a caught exception, holding only the entries put before
        // the failure.
        return values;
    }

    public Integer getCanadaEnabled() {
        return canadaEnabled;
    }

    public String getCarrierAddress() {
        return carrierAddress;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public Integer getDtcCodes() {
        return dtcCodes;
    }

    public Integer getEcmAutomatic() {
        return ecmAutomatic;
    }

    public Integer getForceAssetSelection() {
        return forceAssetSelection;
    }

    public Integer getForceECMLinkConnection() {
        return forceECMLinkConnection;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public Integer getTimeZone() {
        return timeZone;
    }

    public Integer getWorkOrderEnabled() {
        return workOrderEnabled;
    }

    public void setCanadaEnabled(Integer canadaEnabled) {
        this.canadaEnabled = canadaEnabled;
    }

    public void setCarrierAddress(String carrierAddress) {
        this.carrierAddress = carrierAddress;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setDtcCodes(Integer dtcCodes) {
        this.dtcCodes = dtcCodes;
    }

    public void setEcmAutomatic(Integer ecmAutomatic) {
        this.ecmAutomatic = ecmAutomatic;
    }

    public void setForceAssetSelection(Integer forceAssetSelection) {
        this.forceAssetSelection = forceAssetSelection;
    }

    public void setForceECMLinkConnection(Integer forceECMLinkConnection) {
        this.forceECMLinkConnection = forceECMLinkConnection;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setTimeZone(Integer timeZone) {
        this.timeZone = timeZone;
    }

    public void setWorkOrderEnabled(Integer workOrderEnabled) {
        this.workOrderEnabled = workOrderEnabled;
    }

    /**
     * The string form is the carrier name alone, so it is null if setCarrierName was given null.
     */
    @Override
    public String toString() {
        return carrierName;
    }
}
