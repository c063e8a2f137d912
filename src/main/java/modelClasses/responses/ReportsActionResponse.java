/*
 * Read-only reply of a result code and a list of DVIR report entries; the list is null when the
 * reply omits it.
 */
package modelClasses.responses;

import java.io.Serializable;
import java.util.List;

import modelClasses.dvir.UploadDVIRReportRequest;

/**
 * Reply of GetLastDVIRReportByTractor; code 1 is success.
 */
public class ReportsActionResponse implements Serializable {

    private int code;

    private List<UploadDVIRReportRequest> data;

    public int getCode() {
        return code;
    }

    public List<UploadDVIRReportRequest> getData() {
        return data;
    }
}
