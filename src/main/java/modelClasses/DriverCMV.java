/*
 * Holds a short driver record (ids, name and last driving time). Gson maps it from the short JSON
 * keys in its SerializedName annotations, and ConvertToEntity and ConvertToValues move it to and
 * from a database row.
 */
package modelClasses;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DriverCMV implements Serializable
{
    @SerializedName("dc2")
    private String      firstName;
    /**
     * Boxed so it can stay null when a JSON object lacks the key; firstName likewise has no
     * default, unlike lastName.
     */
    @SerializedName("dc4")
    private Long        lastDrivingTime;

    /**
     * Has no SerializedName, so Gson uses the field name itself. It is read back from the database
     * but never written by ConvertToValues.
     */
    private int         driverId        = 0;
    @SerializedName("dc1")
    private int         hosDriverId     = 0;
    @SerializedName("dc3")
    private String      lastName        = "";

    /**
     * Reads the current cursor row, so the query must return all five columns, driverId included.
     */
    public void ConvertToEntity(Cursor cursor)
    {
        this.setDriverId(cursor.getInt(cursor.getColumnIndex("driverId")));
        this.setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        this.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        this.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        this.setLastDrivingTime(cursor.getLong(cursor.getColumnIndex("lastDrivingTime")));
    }

    /**
     * Writes four columns and leaves out driverId, so the caller or the table supplies the row
     * key. A null lastDrivingTime is stored as SQL NULL.
     */
    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("hosDriverId", this.getHosDriverId());
        values.put("firstName", this.getFirstName());
        values.put("lastName", this.getLastName());
        values.put("lastDrivingTime", this.getLastDrivingTime());

        return values;
    }

    public int getDriverId()
    {
        return driverId;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public int getHosDriverId()
    {
        return hosDriverId;
    }

    public Long getLastDrivingTime()
    {
        return lastDrivingTime;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setDriverId(int driverId)
    {
        this.driverId = driverId;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setHosDriverId(int hosDriverId)
    {
        this.hosDriverId = hosDriverId;
    }

    public void setLastDrivingTime(Long lastDrivingTime)
    {
        this.lastDrivingTime = lastDrivingTime;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }
}
