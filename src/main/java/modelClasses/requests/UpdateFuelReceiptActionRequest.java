/*
 * Pairs an action code and a response code with a DocumentUpdateRequest, all reached through plain
 * getters and setters.
 */
package modelClasses.requests;

import java.io.Serializable;

public class UpdateFuelReceiptActionRequest implements Serializable {

    private Integer action;

    private DocumentUpdateRequest request;

    private Integer responseCode;

    public UpdateFuelReceiptActionRequest() {
        // Chained assignment starts both codes at 0, while request stays null until setRequest is
        // called.
        responseCode = action = 0;
    }

    public Integer getAction() {
        return action;
    }

    public DocumentUpdateRequest getRequest() {
        return request;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public void setRequest(DocumentUpdateRequest request) {
        this.request = request;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }
}
