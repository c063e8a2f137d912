/*
 * Maps one schedule row both ways: ConvertToEntity fills the fields from a cursor and
 * ConvertToValues builds ContentValues under the same column names, id included. Apart from setId,
 * a Schedule changes only through its constructors or ConvertToEntity.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import utils.Utils;

/**
 * A row of the schedule table: a job of type Core.ScheduleType that AlarmService runs once its
 * occurrence time (seconds) has come. timestamp is when the cause happened; subject and body carry
 * the texts or a JSON payload.
 */
public class Schedule {
    private int id;
    private int type;
    private int hosDriverId;
    private long occurrenceTime;
    private long timestamp;
    private String subject = "";
    private String body = "";

    /**
     * Empty instance for ConvertToEntity to fill; its texts are "" and its numbers 0 until then.
     */
    public Schedule() {
    }

    /**
     * Leaves id at 0; only setId or ConvertToEntity gives it a row id. subject and body are stored
     * as passed, null included.
     */
    public Schedule(int type, int hosDriverId, long occurrenceTime, long timestamp, String subject, String body) {
        this.type = type;
        this.hosDriverId = hosDriverId;
        this.occurrenceTime = occurrenceTime;
        this.timestamp = timestamp;
        this.subject = subject;
        this.body = body;
    }

    /**
     * On the first column that fails to read, the rest are skipped and the error is logged; a NULL
     * text column yields a null subject or body.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        try {
            id = cursor.getInt(cursor.getColumnIndex("id"));
            type = cursor.getInt(cursor.getColumnIndex("type"));
            hosDriverId = cursor.getInt(cursor.getColumnIndex("hosDriverId"));
            occurrenceTime = cursor.getLong(cursor.getColumnIndex("occurrenceTime"));
            timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            subject = cursor.getString(cursor.getColumnIndex("subject"));
            body = cursor.getString(cursor.getColumnIndex("body"));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Schedule.ConvertToEntity: ", ex.getMessage());
        }
    }

    /**
     * Writes id along with the other columns, so a Schedule made by the full constructor carries
     * id 0 here.
     */
    public ContentValues ConvertToValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("type", type);
        cv.put("hosDriverId", hosDriverId);
        cv.put("occurrenceTime", occurrenceTime);
        cv.put("timestamp", timestamp);
        cv.put("subject", subject);
        cv.put("body", body);
        return cv;
    }

    public String getBody() {
        return body;
    }

    public int getHOSDriverId() {
        return hosDriverId;
    }

    public int getId() {
        return id;
    }

    public long getOccurrenceTime() {
        return occurrenceTime;
    }

    public String getSubject() {
        return subject;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }
}
