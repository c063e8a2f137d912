/*
 * Holds the list of file entries for an app log upload, keeping the reference passed in.
 */
package modelClasses.requests;

import java.io.Serializable;
import java.util.List;

/**
 * Payload of a SEND_APP_LOG_DATA transfer.
 */
public class SendAppLogDataRequest implements Serializable {

    private List<FilesRequest> files;

    public void setFiles(List<FilesRequest> files) {
        this.files = files;
    }
}
