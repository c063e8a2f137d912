package modelClasses.responses;

import java.io.Serializable;

/**
 * A violation known to the server by its id only.
 */
public class ViolationResponse implements Serializable {

    private int hosViolationId;

    public int getHosViolationId() {
        return hosViolationId;
    }

    public void setHosViolationId(int hosViolationId) {
        this.hosViolationId = hosViolationId;
    }
}
