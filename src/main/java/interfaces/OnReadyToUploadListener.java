package interfaces;

/**
 * The inspection can be uploaded.
 */
public interface OnReadyToUploadListener {
    void onReadyToUpload();
}
