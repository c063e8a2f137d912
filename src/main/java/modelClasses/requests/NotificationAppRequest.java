package modelClasses.requests;

import java.io.Serializable;

/**
 * Payload of a HOS_NOTIFICATIONS transfer; the motive is a HosNotificationMotive ordinal.
 */
public class NotificationAppRequest implements Serializable {

    private int motive;

    private Object data;

    public void setMotive(int motive) {
        this.motive = motive;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
