package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of /ELDServerConfiguration/GetELDServerConfiguration2; code 1 is success and the data
 * names the HOS service of the driver's carrier.
 */
public class LoginServerConfigResponse implements Serializable {

    @SerializedName("Code")
    private int code;

    @SerializedName("Message")
    private String message;

    @SerializedName("Data")
    private ServerConfig data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ServerConfig getData() {
        return data;
    }

    /**
     * The server configuration: the URL of the HOS service.
     */
    public static class ServerConfig implements Serializable {

        @SerializedName("HOSAppURL")
        private String HOSAppURL;

        public String getHOSAppURL() {
            return HOSAppURL;
        }
    }
}
