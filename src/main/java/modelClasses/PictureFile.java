package modelClasses;

import java.io.File;
import java.io.Serializable;

/**
 * A photo taken for a document, fuel receipt or DVIR: its file and the display rotation it was
 * taken with.
 */
public class PictureFile implements Serializable {
    private File file;
    private int orientation;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
