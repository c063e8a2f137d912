/*
 * Reports asset add and download results: each success carries its request, and each failure
 * carries the throwable and an int action.
 */
package interfaces;

import modelClasses.requests.ManageAssetActionRequest;

/**
 * Results of adding and downloading assets.
 */
public interface IDelegateManageAsset {
    void onAddAssetSuccess(ManageAssetActionRequest request);
    void onDownloadAssetSuccess(ManageAssetActionRequest request);
    void onFailure(Throwable throwable, int action);
}
