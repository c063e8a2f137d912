package modelClasses;

import android.database.Cursor;
import utils.MySingleton;
import utils.Utils;

/**
 * A row of the transfer table: data queued for the server (JSON), with driver, mobile id, motive (Core.TransferMotive), time (seconds) and task.
 */
public class Transfer {
    private String data = "";
    private int hosDriverId;
    private String mobileId = "";
    private int motive;
    private int task;
    private long timestamp;
    private int transferId;
    private int version;

    /**
     * A new transfer is stamped with this device's mobile id, the current time and the app version.
     */
    public Transfer() {
        mobileId = MySingleton.getInstance().getMobileId();
        timestamp = System.currentTimeMillis() / 1000;
        version = Utils.GetVersionCode();
    }

    public void ConvertToEntity(Cursor cursor) {
        transferId = cursor.getInt(cursor.getColumnIndex("transferId"));
        hosDriverId = cursor.getInt(cursor.getColumnIndex("hosDriverId"));
        mobileId = cursor.getString(cursor.getColumnIndex("mobileId"));
        data = cursor.getString(cursor.getColumnIndex("data"));
        motive = cursor.getInt(cursor.getColumnIndex("motive"));
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        task = cursor.getInt(cursor.getColumnIndex("task"));
    }

    public String getData() {
        return data;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public String getMobileId() {
        return mobileId;
    }

    public int getMotive() {
        return motive;
    }

    public int getTask() {
        return task;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTransferId() {
        return transferId;
    }

    public int getVersion() {
        return version;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setMotive(int motive) {
        this.motive = motive;
    }

    public void setTask(int task) {
        this.task = task;
    }
}
