/*
 * Reply with a code, message, asset list and carrier; the first three come from the short keys l1,
 * l2 and l4, while hosAppClient has no SerializedName key of its own.
 */
package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import modelClasses.Asset;
import modelClasses.HosClient;

/**
 * Reply of the support login, under the keys of LoginResponse, with the carrier of the app.
 */
public class LoginSupportResponse implements Serializable {

    /**
     * Boxed, so it is null when the reply lacks l1 and must be checked before unboxing.
     */
    @SerializedName("l1")
    private Integer code;

    @SerializedName("l2")
    private String message;

    @SerializedName("l4")
    private List<Asset> assets;

    private HosClient hosAppClient;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public HosClient getHosAppClient() {
        return hosAppClient;
    }

    /**
     * The only setter, so a caller can replace the server's message text after parsing.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
