/*
 * Builds the document payload exchanged as JSON, with each field written under a short Gson key
 * from d1 to d16. The constructor fills in default values, and convertToDocumentRequest then
 * overwrites most of them from a Document model. canEdit, delete and serverTimestamp are never
 * touched by that copy; they change only through their own setters or the constructor.
 */
package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import modelClasses.document.DocType;
import modelClasses.document.Document;

import utils.Utils;

public class DocumentRequest implements Serializable {

    /**
     * Not assigned in the constructor, so it stays null until setCanEdit is called.
     */
    @SerializedName("d14")
    private Integer       canEdit;

    @SerializedName("d16")
    private Integer       delete;

    @SerializedName("d9")
    private String        Description;

    @SerializedName("d5")
    private Integer       DriverDocTypeId;

    /**
     * File, FileName, Location and ReferenceId start as empty strings rather than null; the copy
     * from a Document replaces them with whatever its getters return, null included.
     */
    @SerializedName("d7")
    private String        File = "";

    @SerializedName("d8")
    private String        FileName = "";

    @SerializedName("d4")
    private Integer       HOSAccountId;

    @SerializedName("d3")
    private Integer       HOSClientId;

    @SerializedName("d1")
    private Integer       HOSDriverDocId;

    @SerializedName("d2")
    private Integer       HOSDriverId;

    @SerializedName("d11")
    private Double        Latitude;

    @SerializedName("d10")
    private String        Location = "";

    @SerializedName("d12")
    private Double        Longitude;

    @SerializedName("d6")
    private String        ReferenceId = "";

    /**
     * Primitive long, so it starts at 0; only setServerTimestamp changes it.
     */
    @SerializedName("d15")
    private long          serverTimestamp;

    @SerializedName("d13")
    private long          Timestamp;

    public DocumentRequest(){
        super();

        // Chained assignment sets both ids to 0; the client and account ids, and latitude and
        // longitude, are zeroed the same way in the lines below.
        HOSDriverId     = HOSDriverDocId = 0;
        // A new request uses the OTHER document type code until a Document or setDriverDocTypeId
        // supplies another.
        DriverDocTypeId = DocType.OTHER.getCode();
        Timestamp       = 0;
        HOSClientId     = HOSAccountId = 0;
        Latitude        = Longitude = 0d;
        delete          = 0;

    }


    /**
     * Copies the ids, type, reference, file data, notes, location, coordinates and timestamp from
     * the Document field by field; a null Document leaves the request unchanged. If any getter
     * throws, the exception message goes to Crashlytics instead of propagating. Fields assigned
     * before the failing line keep the Document's values, while later ones keep their previous
     * values.
     */
    public void convertToDocumentRequest(Document doc) {
        if (doc != null){
            try {
                HOSDriverDocId  = doc.getHosDocumentId();
                HOSDriverId     = doc.getHosDriverId();
                HOSClientId     = doc.getHosClientId();
                HOSAccountId    = doc.getHosAccountId();

                DriverDocTypeId = doc.getDocumentType();
                ReferenceId     = doc.getReferenceNumber();

                File            = doc.getFile();
                FileName        = doc.getFileName();
                Description     = doc.getNotes();
                Location        = doc.getLocation();

                Latitude        = doc.getLatitude();
                Longitude       = doc.getLongitude();
                Timestamp       = doc.getTimestamp();

            }catch (Exception error){
                Utils.SendErrorToFirebaseCrashlytics("DocumentRequest:convertToDocumentRequest: ", error.getMessage());
            }
        }
    }

    public Integer getCanEdit() {
        return canEdit;
    }

    /**
     * Starts at 0 from the constructor, and the Document copy never changes it.
     */
    public Integer getDelete() {
        return delete;
    }

    public String getDescription() {
        return Description;
    }

    public Integer getDriverDocTypeId() {
        return DriverDocTypeId;
    }

    public String getFile() {
        return File;
    }

    public String getFileName() {
        return FileName;
    }

    public Integer getHOSAccountId() {
        return HOSAccountId;
    }

    public Integer getHOSClientId() {
        return HOSClientId;
    }

    public Integer getHOSDriverDocId() {
        return HOSDriverDocId;
    }

    public Integer getHOSDriverId() {
        return HOSDriverId;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public String getLocation() {
        return Location;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public String getReferenceId() {
        return ReferenceId;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setCanEdit(Integer canEdit) {
        this.canEdit = canEdit;
    }

    public void setDelete(Integer delete) {
        this.delete = delete;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setDriverDocTypeId(Integer driverDocTypeId) {
        DriverDocTypeId = driverDocTypeId;
    }

    public void setFile(String file) {
        File = file;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setHOSAccountId(Integer HOSAccountId) {
        this.HOSAccountId = HOSAccountId;
    }

    public void setHOSClientId(Integer HOSClientId) {
        this.HOSClientId = HOSClientId;
    }

    public void setHOSDriverDocId(Integer HOSDriverDocId) {
        this.HOSDriverDocId = HOSDriverDocId;
    }

    public void setHOSDriverId(Integer HOSDriverId) {
        this.HOSDriverId = HOSDriverId;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public void setReferenceId(String referenceId) {
        ReferenceId = referenceId;
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public void setTimestamp(long timestamp) {
        Timestamp = timestamp;
    }
}
