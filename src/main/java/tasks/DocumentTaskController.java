/*
 * Runs a driver-document delete or download request through the web service on a background thread
 * and reports the outcome to an IDelegateDocument listener. The request's action selects the call,
 * and onPostExecute sends success to the matching callback or reports failure when no request came
 * back.
 */
package tasks;

import interfaces.IDelegateDocument;

import modelClasses.requests.DocumentActionRequest;

import webServices.WebServiceControl;

public class DocumentTaskController extends AsyncTaskExecutorService<DocumentActionRequest,Void,DocumentActionRequest> {

    private final int ACTION_DELETE_DOCUMENT = 1;
    private final int ACTION_DOWNLOAD_DOCUMENT = 2;

    private IDelegateDocument listener;

    @Override
    public DocumentActionRequest doInBackground(DocumentActionRequest documentActionRequest) {
        int action = documentActionRequest.getAction();
        // Action 1 deletes and action 2 downloads; the listener is passed to the web call as well,
        // and any other action returns null.
        if(action == ACTION_DELETE_DOCUMENT){
            return WebServiceControl.DeleteDriverDocument(documentActionRequest, listener);
        }else if(action == ACTION_DOWNLOAD_DOCUMENT){
            return WebServiceControl.DownloadDriverDocumentFileUrl(documentActionRequest, listener);
        }
        return null;
    }

    @Override
    public void onPostExecute(DocumentActionRequest documentActionRequest) {
        if(documentActionRequest != null)
        {
            int action = documentActionRequest.getAction();
            if(listener != null)
            {
                if(action == ACTION_DELETE_DOCUMENT){
                    listener.onDeleteDocumentSuccess(documentActionRequest);
                }else if(action == ACTION_DOWNLOAD_DOCUMENT){
                    listener.onDownloadDocumentSuccess(documentActionRequest);
                }
            }
        }
        else if(this.listener != null)
        {
            // A null result, from a failed call or an unknown action, reaches onFailure with code
            // 2.
            this.listener.onFailure(new Throwable(), 2);
        }
    }

    public IDelegateDocument getListener() {
        return listener;
    }

    public void setListener(IDelegateDocument listener) {
        this.listener = listener;
    }
}
