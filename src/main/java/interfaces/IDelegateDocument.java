package interfaces;

import modelClasses.requests.DocumentActionRequest;
import modelClasses.requests.UpdateDocumentActionRequest;

/**
 * Results of the document tasks. The action of a failure is the request's action.
 */
public interface IDelegateDocument {
    void onDeleteDocumentSuccess(DocumentActionRequest request);
    void onDownloadDocumentSuccess(DocumentActionRequest request);
    void onDownloadAllDocumentSuccess(UpdateDocumentActionRequest request);
    void onFailure(Throwable throwable, int action);
}
