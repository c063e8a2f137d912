/*
 * Read-only wrapper around a deserialized list of documents; the getter returns the stored list
 * itself, which stays null when the reply omits it.
 */
package modelClasses.responses;

import java.io.Serializable;
import java.util.List;

import modelClasses.requests.DocumentRequest;

/**
 * Reply of a DOWNLOAD_DRIVER_DOCUMENTS transfer.
 */
public class DocumentListResponse implements Serializable {

    private List<DocumentRequest> documentUpdateResponseList;

    public List<DocumentRequest> getDocumentUpdateResponseList() {
        return documentUpdateResponseList;
    }
}
