/*
 * Holds one document record and moves it between three forms: a SQLite row, a server
 * DocumentRequest, and raw bytes kept as Base64 text in file. ConvertToEntity reads a Cursor row
 * and ConvertToValues builds ContentValues, and both use the same column names.
 * convertToDocumentResponse copies a server record in and marks it completed. The no-argument
 * constructor resets every numeric field to its default, then stamps the current GPS description
 * and coordinates when a usable one exists. Failures in decoding, encoding and response conversion
 * are sent to Crashlytics rather than thrown.
 */
package modelClasses.document;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.io.Serializable;

import modelClasses.GPSLocation;
import modelClasses.requests.DocumentRequest;

import services.GPSService;

import utils.Utils;

public class Document implements Serializable {

    /**
     * Starts as ""; only the constructor's GPS check or a setter changes it.
     */
    private String location = "";
    /**
     * Base64 text of the document content, written by EncodeDocument and read by DecodeDocument;
     * convertToDocumentResponse clears it to "".
     */
    private String file = "";
    private String fileName = "";
    private String filePath = "";
    private String referenceNumber = "";
    private String notes = "";
    /**
     * Holds a DocOrigin ordinal and is persisted under the column "documentOrigin", so reordering
     * DocOrigin changes the meaning of stored rows.
     */
    private int originDocument;
    /**
     * Boxed with no initializer, so it would be null without establishDefaultValue; the
     * constructor sets it to 0.0 before any GPS value.
     */
    private Double latitude;
    private Double longitude;
    private int canEdit;
    private long timestamp;
    private long serverTimestamp;
    /**
     * Holds a DocUploadStatus ordinal, such as COMPLETED after convertToDocumentResponse; the
     * stored number depends on the enum's declaration order.
     */
    private int status;

    /**
     * Row id in the local table, set only by ConvertToEntity or its setter.
     */
    private Integer localDocumentId = 0;
    private Integer hosDocumentId = 0;
    /**
     * Uses DocType's getCode value rather than an ordinal, unlike originDocument and status.
     */
    private Integer documentType = DocType.OTHER.getCode();
    private Integer hosDriverId = 0;
    private Integer hosClientId = 0;
    private Integer hosAccountId = 0;

    /**
     * Overwrites every field from the cursor's current row, so the cursor must already be
     * positioned on a row. Columns are found by name with the Range lint warning suppressed, so
     * each named column must be in the query's projection.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        this.setLocalDocumentId(cursor.getInt(cursor.getColumnIndex("localDocumentId")));
        this.setHosDocumentId(cursor.getInt(cursor.getColumnIndex("hosDocumentId")));
        this.setDocumentType(cursor.getInt(cursor.getColumnIndex("documentType")));
        this.setReferenceNumber(cursor.getString(cursor.getColumnIndex("referenceNumber")));
        this.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
        this.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        this.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        this.setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        this.setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
        this.setHosAccountId(cursor.getInt(cursor.getColumnIndex("hosAccountId")));
        this.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        this.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        this.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        this.setFile(cursor.getString(cursor.getColumnIndex("file")));
        this.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        this.setCanEdit(cursor.getInt(cursor.getColumnIndex("canEdit")));
        this.setServerTimestamp(cursor.getLong(cursor.getColumnIndex("serverTimestamp")));
        // The column is "documentOrigin" while the field is originDocument; ConvertToValues writes
        // the same column name.
        this.setOriginDocument(cursor.getInt(cursor.getColumnIndex("documentOrigin")));
        this.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
    }

    /**
     * localDocumentId is not included here. It is only read back, in ConvertToEntity.
     */
    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        values.put("hosDocumentId", this.getHosDocumentId());
        values.put("documentType", this.getDocumentType());
        values.put("referenceNumber", this.getReferenceNumber());
        values.put("notes", this.getNotes());
        values.put("fileName", this.getFileName());
        values.put("timestamp", this.getTimestamp());
        values.put("hosDriverId", this.getHosDriverId());
        values.put("location", this.getLocation());
        values.put("hosClientId", this.getHosClientId());
        values.put("hosAccountId", this.getHosAccountId());
        values.put("latitude", this.getLatitude());
        values.put("longitude", this.getLongitude());
        values.put("file", this.getFile());
        values.put("status", this.getStatus());
        values.put("canEdit", this.getCanEdit());
        values.put("serverTimestamp", this.getServerTimestamp());
        // Same "documentOrigin" column name that ConvertToEntity reads back.
        values.put("documentOrigin", this.getOriginDocument());
        values.put("filePath", this.getFilePath());
        return values;
    }

    /**
     * Defaults are set first. Location fields are then overwritten only when the current GPS
     * description is non-empty and not "Unknown". Otherwise location stays "" and latitude and
     * longitude stay 0.
     */
    public Document() {

        // Runs before the GPS check so that when no usable location exists, latitude and longitude
        // are 0.0 rather than null.
        establishDefaultValue();

        // May return null; the following condition handles that before reading the description.
        GPSLocation gpsLocation = GPSService.getGpsLocation();
        if(gpsLocation != null && gpsLocation.getGeoLocationDescription() != null && gpsLocation.getGeoLocationDescription().length() > 0
                && !gpsLocation.getGeoLocationDescription().equals("Unknown")) {
            location = gpsLocation.getGeoLocationDescription();
            latitude = gpsLocation.getLatitude();
            longitude = gpsLocation.getLongitude();
        }
    }

    /**
     * Resets only the numeric fields; the String fields keep their "" initializers. Origin
     * defaults to the UNKNOWN ordinal and type to the OTHER code.
     */
    private void establishDefaultValue() {
        localDocumentId = 0;
        hosDocumentId = 0;
        documentType = DocType.OTHER.getCode();
        timestamp = 0;
        hosDriverId = 0;
        hosClientId = 0;
        hosAccountId = 0;
        status = 0;
        canEdit = 0;
        serverTimestamp = 0;
        originDocument = DocOrigin.UNKNOWN.ordinal();
        latitude = 0.0;
        longitude = 0.0;
    }

    /**
     * Returns the bytes decoded from file, or null when decoding throws (for example on malformed
     * Base64), so callers must check for null.
     */
    public byte[] DecodeDocument() {
        try {
            return Base64.decode(this.getFile(), Base64.DEFAULT);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Document:DecodeDocument:", ex.getMessage());
        }
        return null;
    }

    /**
     * Base64.DEFAULT keeps padding and adds line breaks, so 3 input bytes become 4 Base64
     * characters followed by a newline. If encoding throws, file keeps its previous value.
     */
    public void EncodeDocument(byte[] documentData) {
        try {
            this.setFile(Base64.encodeToString(documentData, Base64.DEFAULT));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Document:EncodeDocument:", ex.getMessage());
        }
    }

    /**
     * A null request changes nothing. localDocumentId, filePath and originDocument are never
     * touched, so a document loaded from a row keeps them. If any step throws, fields copied
     * before it stay set and the rest keep their old values.
     */
    public void convertToDocumentResponse(DocumentRequest documentRequest) {
        if (documentRequest != null) {
            try {
                this.setHosDocumentId(documentRequest.getHOSDriverDocId());
                this.setDocumentType(documentRequest.getDriverDocTypeId());
                this.setReferenceNumber(documentRequest.getReferenceId());
                this.setNotes(documentRequest.getDescription());
                this.setFileName(documentRequest.getFileName());
                this.setTimestamp(documentRequest.getTimestamp());
                this.setHosDriverId(documentRequest.getHOSDriverId());
                this.setHosClientId(documentRequest.getHOSClientId());
                this.setHosAccountId(documentRequest.getHOSAccountId());
                this.setLocation(documentRequest.getLocation());
                // Coordinates are zeroed rather than taken from the request, while the location
                // text is copied from it.
                this.setLatitude(0.0);
                this.setLongitude(0.0);
                // Content is cleared, so DecodeDocument on this object then has no content to
                // decode.
                this.setFile("");
                // Records the document as already uploaded.
                this.setStatus(DocUploadStatus.COMPLETED.ordinal());
                this.setCanEdit(documentRequest.getCanEdit());
                this.setServerTimestamp(documentRequest.getServerTimestamp());
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DocumentRequest:convertToDocumentResponse: ", ex.getMessage());
            }
        }
    }

    public int getCanEdit() {
        return canEdit;
    }

    public Integer getDocumentType() {
        return documentType;
    }

    public String getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public Integer getHosAccountId() {
        return hosAccountId;
    }

    public Integer getHosClientId() {
        return hosClientId;
    }

    public Integer getHosDocumentId() {
        return hosDocumentId;
    }

    public Integer getHosDriverId() {
        return hosDriverId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Integer getLocalDocumentId() {
        return localDocumentId;
    }

    public String getLocation() {
        return location;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getNotes() {
        return notes;
    }

    public int getOriginDocument() {
        return originDocument;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCanEdit(int canEdit) {
        this.canEdit = canEdit;
    }

    public void setDocumentType(Integer documentType) {
        this.documentType = documentType;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setHosAccountId(Integer hosAccountId) {
        this.hosAccountId = hosAccountId;
    }

    public void setHosClientId(Integer hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosDocumentId(Integer hosDocumentId) {
        this.hosDocumentId = hosDocumentId;
    }

    public void setHosDriverId(Integer hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLocalDocumentId(Integer localDocumentId) {
        this.localDocumentId = localDocumentId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOriginDocument(int originDocument) {
        this.originDocument = originDocument;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
