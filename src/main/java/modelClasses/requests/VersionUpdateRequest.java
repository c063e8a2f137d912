package modelClasses.requests;

import java.io.Serializable;

/**
 * Payload of a DOWNLOAD_DATA_FOR_UPDATE_VERSION transfer; the motive is a Core.TransferSubMotive
 * ordinal and names the type of the data.
 */
public class VersionUpdateRequest implements Serializable {

    private int motive;

    private Object data;

    public void setMotive(int motive) {
        this.motive = motive;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
