/*
 * Write-only bundle of a carrier id, a driver id, a tractor number and VIN, and an asset
 * timestamp, filled through setters and serialized as a whole.
 */
package modelClasses.requests;

import java.io.Serializable;

/**
 * Data of the version 168 update: the driver's carrier, tractor and last asset timestamp.
 */
public class Version168UpdateRequest implements Serializable {

    private int hosClientId;

    private int hosDriverId;

    private String tractorNumber;

    private String tractorVin;

    /**
     * A long that stays 0 when the setter is never called, just as the int ids do; the two strings
     * stay null instead.
     */
    private long lastModifiedAssetTimestamp;

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) {
        this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp;
    }
}
