package interfaces;

/**
 * End of writing a report file.
 */
public interface OnCreateFileListener {
    void onCreateFileFinished(Boolean result);
}
