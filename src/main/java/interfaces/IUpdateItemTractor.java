package interfaces;

import modelClasses.Asset;

/**
 * A tractor chosen in a tractor list.
 */
public interface IUpdateItemTractor {
    void OnChangedItemTractor(Asset tractor);
}
