package interfaces;

/**
 * The inspection can be saved.
 */
public interface OnReadyToSaveListener {
    void onReadyToSave();
}
