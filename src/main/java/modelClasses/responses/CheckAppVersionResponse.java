package modelClasses.responses;

import java.io.Serializable;

/**
 * Reply of a CHECK_UPDATE_APP transfer; the code is a Core.LoginCodeType code.
 */
public class CheckAppVersionResponse implements Serializable {

    private Integer code;

    private String message;

    private int minAppVersion;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getMinAppVersion() {
        return minAppVersion;
    }
}
