/*
 * Write-only payload carrying only a driver id, set through its one setter.
 */
package modelClasses.requests;

import java.io.Serializable;

/**
 * Data of the version 173 update.
 */
public class Version172UpdateRequest implements Serializable {

    private int hosDriverId;

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }
}
