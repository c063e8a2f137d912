package helios.hos.interfaces;

import android.view.View;

/**
 * Taps on an item of a list, with its position.
 */
public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
