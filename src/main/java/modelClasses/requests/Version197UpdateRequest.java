/*
 * Write-only payload carrying only a carrier id, set through its one setter.
 */
package modelClasses.requests;

import java.io.Serializable;

/**
 * Data of the version 197 update.
 */
public class Version197UpdateRequest implements Serializable {

    private int hosClientId;

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }
}
