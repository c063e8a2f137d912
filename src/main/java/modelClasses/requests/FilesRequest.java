package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A file sent with an export or a log upload, Base64 in DataFile. The raw bytes are kept for
 * the e-mail path and are not serialized.
 */
public class FilesRequest implements Serializable {

    @SerializedName("DataFile")
    private String DataFile;

    @SerializedName("FileName")
    private String FileName;

    private transient byte[] fileByte;

    public String getFileName() {
        return FileName;
    }

    public byte[] getFileByte() {
        return fileByte;
    }

    public void setDataFile(String dataFile) {
        DataFile = dataFile;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setFileByte(byte[] fileByte) {
        this.fileByte = fileByte;
    }
}
