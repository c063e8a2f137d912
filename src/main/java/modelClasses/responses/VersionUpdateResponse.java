package modelClasses.responses;

import java.io.Serializable;

/**
 * Reply of a DOWNLOAD_DATA_FOR_UPDATE_VERSION transfer; the motive names the type of the data.
 */
public class VersionUpdateResponse implements Serializable {

    private int motive;

    private Object data;

    public int getMotive() {
        return motive;
    }

    public Object getData() {
        return data;
    }
}
