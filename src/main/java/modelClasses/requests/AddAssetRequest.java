package modelClasses.requests;

import java.io.Serializable;

/**
 * Payload of an ADD_ASSETS_MOA transfer.
 */
public class AddAssetRequest implements Serializable {

    private int hosDriverId;

    public int getHosDriverId() {
        return hosDriverId;
    }
}
