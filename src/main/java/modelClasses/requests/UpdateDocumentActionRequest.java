/*
 * Mutable pairing of a document update request with an action number and the result code the
 * server returns, filled through setters and read back through getters.
 */
package modelClasses.requests;

import java.io.Serializable;

/**
 * A bulk document download (action 3) and the server's result code.
 */
public class UpdateDocumentActionRequest implements Serializable {

    private Integer action;

    private DocumentUpdateRequest request;

    private Integer responseCode;

    public UpdateDocumentActionRequest() {
        // Both boxed fields start at 0 rather than null, so their getters can be unboxed before
        // any setter runs; request alone stays null until set.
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
