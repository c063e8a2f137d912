package modelClasses;

/**
 * A row of the notification table: the driver it is for, when it happened (seconds), subject and
 * body.
 */
public class Notification {
    private int hosDriverId;
    private long occurrenceTime;
    private String subject;
    private String body;

    public Notification(int hosDriverId, long occurrenceTime, String subject, String body) {
        this.hosDriverId = hosDriverId;
        this.occurrenceTime = occurrenceTime;
        this.subject = subject;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public int getHOSDriverId() {
        return hosDriverId;
    }

    public long getOccurrenceTime() {
        return occurrenceTime;
    }

    public String getSubject() {
        return subject;
    }
}
