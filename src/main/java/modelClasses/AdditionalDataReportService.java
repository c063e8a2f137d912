/*
 * Holds a reviewer's details for a report: a reviewer type code, name, remark, timestamp,
 * signature and driver id. Gson maps each field to a short key, ad1 to ad6. The signature is kept
 * as Base64 text, and DecodeSignature and EncodeSignature convert it to and from raw bytes.
 */
package modelClasses;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import modelClasses.dvir.DVIReviewer;

import utils.Utils;

public class AdditionalDataReportService implements Serializable {
    @SerializedName("ad1")
    private int typeReviewer;
    @SerializedName("ad2")
    private String name;
    @SerializedName("ad3")
    private String remark;
    @SerializedName("ad4")
    private long timestamp;
    @SerializedName("ad5")
    private String signature;
    @SerializedName("ad6")
    private int hosDriverId;

    /**
     * Every string starts empty and the reviewer type starts at the UNKNOWN code, so a fresh
     * instance holds no null field.
     */
    public AdditionalDataReportService() {
        typeReviewer = DVIReviewer.UNKNOWN.getCode();
        name = "";
        remark = "";
        timestamp = 0;
        signature = "";
        hosDriverId = 0;
    }

    /**
     * Returns the raw signature bytes. If decoding throws, for example on malformed Base64, the
     * error goes to Crashlytics and the method returns null, so callers must check the result.
     */
    public byte[] DecodeSignature(){
        try{
            return Base64.decode(signature, Base64.DEFAULT);
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("AdditionalDataReportService:DecodeSignature:", ex.getMessage());
        }
        return null;
    }

    /**
     * Base64.DEFAULT inserts line breaks into long output. If encoding throws, the previous
     * signature text is kept and the error is only reported.
     */
    public void EncodeSignature(byte[] signatureRaw){
        try{
            signature = Base64.encodeToString(signatureRaw, Base64.DEFAULT);
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("AdditionalDataReportService:EncodeSignature:", ex.getMessage());
        }
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getSignature() {
        return signature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTypeReviewer() {
        return typeReviewer;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTypeReviewer(int typeReviewer) {
        this.typeReviewer = typeReviewer;
    }
}
