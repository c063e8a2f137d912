package modelClasses.responses;

import java.io.Serializable;
import java.util.List;

/**
 * A server result with a list of items. For lists the code is the number of items sent.
 */
public class ActionResponse<T> implements Serializable {

    private int code;

    private List<T> data;

    public int getCode() {
        return code;
    }

    public List<T> getData() {
        return data;
    }
}
