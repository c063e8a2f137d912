/*
 * Holds the ids and the last asset modification timestamp for an asset download, written by Gson
 * under the keys a1 to a5. Every field is a primitive with a plain getter and setter and no
 * further logic.
 */
package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DownloadAssetsRequest implements Serializable {

    @SerializedName("a2")
    private int     hosAccountId;

    @SerializedName("a1")
    private int     hosBillingId;

    @SerializedName("a3")
    private int     hosClientId;

    @SerializedName("a4")
    private int     hosHomeBaseId;

    /**
     * Set only through setLastModifiedAssetTimestamp; it stays 0 unless a caller supplies a value.
     */
    @SerializedName("a5")
    private long    lastModifiedAssetTimestamp;


    /**
     * The explicit zeroes match Java's defaults for int and long fields, so a new request has
     * every id at 0 and a timestamp of 0.
     */
    public DownloadAssetsRequest(){
        super();

        hosBillingId                 = 0;
        hosAccountId                 = 0;
        hosClientId                  = 0;
        hosHomeBaseId                = 0;
        lastModifiedAssetTimestamp   = 0;

    }


    public int getHosAccountId() {
        return hosAccountId;
    }

    public int getHosBillingId() {
        return hosBillingId;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public int getHosHomeBaseId() {
        return hosHomeBaseId;
    }

    public long getLastModifiedAssetTimestamp() {
        return lastModifiedAssetTimestamp;
    }

    public void setHosAccountId(int hosAccountId) {
        this.hosAccountId = hosAccountId;
    }

    public void setHosBillingId(int hosBillingId) {
        this.hosBillingId = hosBillingId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosHomeBaseId(int hosHomeBaseId) {
        this.hosHomeBaseId = hosHomeBaseId;
    }

    public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) {
        this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp;
    }
}
