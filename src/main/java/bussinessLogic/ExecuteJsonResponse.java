package bussinessLogic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer of the ExecuteJson operation: a result code (1 applied, 2 the driver's session is no
 * longer valid, anything else failed), the data the operation returns as JSON text, and a bit set
 * of follow-ups (bit 1: transfers wait on the server for the driver).
 */
public class ExecuteJsonResponse implements Serializable {

    @SerializedName("e1")
    private int code;
    @SerializedName("e2")
    private String data;
    @SerializedName("e3")
    private int transfers;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public int getTransfers() {
        return transfers;
    }
}
