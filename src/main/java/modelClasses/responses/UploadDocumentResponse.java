package modelClasses.responses;

import java.io.Serializable;

/**
 * Reply of UploadDriverDoc: the server id and timestamp of the document.
 */
public class UploadDocumentResponse implements Serializable {

    private int hosDocumentId;

    private long serverTimestamp;

    public int getHosDocumentId() {
        return hosDocumentId;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }
}
