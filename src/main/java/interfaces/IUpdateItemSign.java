package interfaces;

import java.io.File;

/**
 * A signature removed from a signature grid, with its former position.
 */
public interface IUpdateItemSign {
    void OnChangedItemSign(int position, File file);
}
