package interfaces;

/**
 * End of a download; the path is null when it failed.
 */
public interface OnDownloadTaskListener {
    void onDownloadFinished(String path);
}
