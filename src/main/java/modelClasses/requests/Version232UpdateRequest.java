package modelClasses.requests;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of the version 232 update: the logged drivers.
 */
public class Version232UpdateRequest implements Serializable {

    private List<Integer> hosDriverId = new ArrayList<>();

    public List<Integer> getHosDriverId() {
        return hosDriverId;
    }
}
