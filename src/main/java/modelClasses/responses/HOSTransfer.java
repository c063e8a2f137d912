/*
 * Keeps one transfer record that moves between three forms: Gson JSON with keys "t1" to "t5", a
 * SQLite row read through a Cursor, and ContentValues written back to the database.
 * ConvertToEntity and ConvertToValues use the same five column names, so a row written by one
 * reads back through the other. The payload itself stays an opaque string in data, stored in the
 * "jsonData" column.
 */
package modelClasses.responses;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import utils.Utils;

public class HOSTransfer<T> implements Serializable {

    @SerializedName("t1")
    private Integer transferId;
    @SerializedName("t2")
    private Integer hosDriverId;
    @SerializedName("t3")
    private Integer type;
    @SerializedName("t4")
    private String data;
    @SerializedName("t5")
    private Integer status;

    /**
     * All fields start at 0 or "", so a record that is never filled still yields non-null values
     * in ConvertToValues.
     */
    public HOSTransfer() {

        transferId = 0;
        hosDriverId = 0;
        type = 0;
        data = "";
        status = 0;
    }

    /**
     * The cursor must already sit on a row. A missing column gives index -1, and the getter then
     * throws. The exception is caught and logged, so the fields set before the failure keep their
     * new values and the rest keep their old ones. For example, if "type" is missing, transferId
     * and hosDriverId are updated, but type, data and status are not.
     */
    public void ConvertToEntity(Cursor cursor) {

        try {

            // The column is "hostTransferId" while the field is transferId; ConvertToValues uses
            // the same column name, so both must change together.
            this.setTransferId(cursor.getInt(cursor.getColumnIndex("hostTransferId")));
            this.setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
            this.setType(cursor.getInt(cursor.getColumnIndex("type")));
            this.setData(cursor.getString(cursor.getColumnIndex("jsonData")));
            this.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        } catch (Exception ex) {

            Utils.SendErrorToFirebaseCrashlytics("HOSTransfer.ConvertToEntity: ", ex.getMessage());
        }
    }

    /**
     * Puts the boxed fields straight in, so a field set to null is stored as a null column value,
     * not as 0.
     */
    public ContentValues ConvertToValues() {

        ContentValues values = new ContentValues();

        values.put("hostTransferId", this.getTransferId());
        values.put("hosDriverId", this.getHosDriverId());
        values.put("type", this.getType());
        values.put("jsonData", this.getData());
        values.put("status", this.getStatus());

        return values;
    }

    public String getData() {
        return data;
    }

    public Integer getHosDriverId() {
        return hosDriverId;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getTransferId() {
        return transferId;
    }

    public Integer getType() {
        return type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHosDriverId(Integer hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTransferId(Integer transferId) {
        this.transferId = transferId;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
