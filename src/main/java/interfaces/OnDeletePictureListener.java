package interfaces;

/**
 * A picture removed from a picture grid.
 */
public interface OnDeletePictureListener {
    void onDeletePicture();
}
