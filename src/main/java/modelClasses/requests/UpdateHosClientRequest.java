/*
 * Write-only payload naming a carrier by id and its Canada setting, serialized by Gson under the
 * short keys c1 and c10.
 */
package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Payload of an UPDATE_HOS_CLIENT transfer, under the keys of HosClient.
 */
public class UpdateHosClientRequest implements Serializable {

    @SerializedName("c1")
    private int hosClientId;

    /**
     * Boxed so it may stay null, and Gson then omits it by default.
     */
    @SerializedName("c10")
    private Integer canadaEnabled;

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setCanadaEnabled(Integer canadaEnabled) {
        this.canadaEnabled = canadaEnabled;
    }
}
