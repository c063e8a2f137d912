/*
 * Read-only reply holding a result code and a message, filled by Gson from the capitalized JSON
 * keys Code and Message.
 */
package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of /HOSDriver/ChangePassword; code 1 is success.
 */
public class ChangePasswordResponse implements Serializable {

    @SerializedName("Code")
    private int code;

    @SerializedName("Message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
