package modelClasses.fmcsa;

import java.io.File;

/**
 * An ELD output file to submit to the FMCSA with its comment.
 */
public class FMCSAFileSenderRequest {
    private File file;
    private String fileComment = "";

    public FMCSAFileSenderRequest(File file, String fileComment) {
        this.file = file;
        this.fileComment = fileComment;
    }

    public File getFile() {
        return file;
    }

    public String getFileComment() {
        return fileComment;
    }
}
