/*
 * Co-driver entry with a driver id, user name, first name and last name, moved between SQLite,
 * JSON and Gson. ConvertToJSON reuses the Gson keys d1 to d4, while the database methods use the
 * full column names. The same value therefore travels under two naming schemes.
 */
package modelClasses;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

import utils.Utils;

public class CoDriverReport implements Serializable {
    @SerializedName("d1")
    private int hosDriverId;
    @SerializedName("d2")
    private String hosUserName;
    @SerializedName("d3")
    private String firstName;
    @SerializedName("d4")
    private String lastName;

    /**
     * Starts with id 0 and empty names, so a new report holds no null string.
     */
    public CoDriverReport() {
        hosDriverId = 0;
        hosUserName = "";
        firstName ="";
        lastName = "";
    }

    /**
     * Copies the cursor's current row into this object. All four columns must exist:
     * getColumnIndex returns -1 for a missing one, and reading that index fails.
     */
    public void ConvertToEntity(Cursor cursor) {
        this.setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        this.setHosUserName(cursor.getString(cursor.getColumnIndex("hosUserName")));
        this.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        this.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
    }

    /**
     * Uses the same keys as Gson, so both outputs name the fields alike. A null name drops its
     * key, and any exception returns null after a Crashlytics report.
     */
    public JSONObject ConvertToJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("d1", this.getHosDriverId());
            json.put("d2", this.getHosUserName());
            json.put("d3", this.getFirstName());
            json.put("d4", this.getLastName());

            return json;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DriverReport.ConvertToJSON: ", ex.getMessage());
        }
        return null;
    }

    /**
     * Writes the same four column names that ConvertToEntity reads.
     */
    public ContentValues ConvertToValues() {

        ContentValues values = new ContentValues();
        values.put("hosDriverId", this.getHosDriverId());
        values.put("hosUserName", this.getHosUserName());
        values.put("firstName", this.getFirstName());
        values.put("lastName", this.getLastName());

        return values;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public String getHosUserName() {
        return hosUserName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setHosUserName(String hosUserName) {
        this.hosUserName = hosUserName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
