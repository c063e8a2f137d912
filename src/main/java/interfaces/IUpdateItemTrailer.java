package interfaces;

import modelClasses.Asset;

/**
 * A trailer chosen in a trailer list, or a choice that could not be made.
 */
public interface IUpdateItemTrailer {
    void OnChangedItemTrailer(Asset trailer);
    void OnFailSelectedItemTrailer();
}
