/*
 * Carries one DTCReport: a timestamp, driver and co-driver ids, coordinates, tractorVin and
 * tractor number, client and asset ids, a bus type and a list of DTCCodeReport entries. Gson maps
 * each field to a short key from dtc1 to dtc12, so a Java field can be renamed freely, but
 * changing a key alters the JSON that is read and written.
 */
package modelClasses.dtc;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DTCReport implements Serializable {

    /**
     * The full constructor always sets this to 0; only setDtcReportId or deserialization gives it
     * another value.
     */
    @SerializedName("dtc1")
    int dtcReportId;
    @SerializedName("dtc2")
    long timestamp;
    @SerializedName("dtc3")
    int hosDriverId;
    @SerializedName("dtc4")
    int hosCoDriverId;
    @SerializedName("dtc5")
    double latitude;
    @SerializedName("dtc6")
    double longitude;
    @SerializedName("dtc7")
    String tractorVin;
    @SerializedName("dtc8")
    String tractorNumber;
    @SerializedName("dtc9")
    int hosClientId;
    /**
     * Starts as an empty list in the no-argument constructor; the full constructor stores the
     * caller's list itself, which may be null.
     */
    @SerializedName("dtc10")
    List<DTCCodeReport> codes ;
    @SerializedName("dtc11")
    int busType;
    @SerializedName("dtc12")
    int hosAssetId;

    /**
     * Creates codes as an empty list so getCodes returns a list until setCodes or deserialization
     * replaces it; every other field keeps its Java default.
     */
    public DTCReport(){
        codes = new ArrayList<>();
    }

    /**
     * Stores every argument as given with no checks and forces dtcReportId to 0.
     */
    public DTCReport(long timestamp, int hosDriverId, int hosCoDriverId, double latitude, double longitude, String tractorVin, String tractorNumber, int hosClientId, List<DTCCodeReport> codes, int busType, int hosAssetId) {
        this.dtcReportId = 0;
        this.timestamp = timestamp;
        this.hosDriverId = hosDriverId;
        this.hosCoDriverId = hosCoDriverId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.tractorVin = tractorVin;
        this.tractorNumber = tractorNumber;
        this.hosClientId = hosClientId;
        this.codes = codes;
        this.busType = busType;
        this.hosAssetId = hosAssetId;
    }

    public int getBusType() {
        return busType;
    }

    public List<DTCCodeReport> getCodes() {
        return codes;
    }

    public int getDtcReportId() {
        return dtcReportId;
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

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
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

    public void setBusType(int busType) {
        this.busType = busType;
    }

    public void setCodes(List<DTCCodeReport> codes) {
        this.codes = codes;
    }

    public void setDtcReportId(int dtcReportId) {
        this.dtcReportId = dtcReportId;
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

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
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
}
