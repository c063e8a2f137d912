package tasks;

import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.TransferBL;

import com.google.gson.Gson;

import interfaces.IDelegateDocument;

import modelClasses.Transfer;
import modelClasses.requests.UpdateDocumentActionRequest;

import utils.Core;

import webServices.WebServiceControl;

/**
 * Runs the action-3 document download off the UI thread. A null result means nothing reached the
 * listener: the action was wrong.
 */
public class UpdateDocumentTaskController extends AsyncTaskExecutorService<UpdateDocumentActionRequest, Void, UpdateDocumentActionRequest> {

    private IDelegateDocument listener;

    @Override
    public UpdateDocumentActionRequest doInBackground(UpdateDocumentActionRequest request) {
        // VALIDATING REQUEST (action 3 downloads all the driver documents)
        if (request.getAction() != 3) {
            // Any action other than 3 is dropped here, so onPostExecute fires no callback for it.
            return null;
        }

        // PROCESSING REQUEST ACTION
        String data	= new Gson().toJson(request.getRequest());
        Transfer transfer = new Transfer();
        transfer.setData(data);
        transfer.setHosDriverId(request.getRequest().getHOSDriverId());
        transfer.setTask(1);
        transfer.setMotive(Core.TransferMotive.DOWNLOAD_DRIVER_DOCUMENTS.ordinal());

        // REQUEST
        ExecuteJsonResponse jsonResp = WebServiceControl.ExecuteJSON(transfer);
        // Failures return the request with a failure code, so the listener's
        // onFailure is called for them.
        if (jsonResp == null || jsonResp.getCode() != 1) {
            request.setResponseCode(jsonResp == null ? -1 : jsonResp.getCode());
            return request;
        }

        // The downloaded data is processed before the response code is stored, so success is
        // reported only after processing finishes.
        TransferBL.processResponseFromDownload(transfer, jsonResp.getData());
        request.setResponseCode(jsonResp.getCode());
        return request;
    }

    @Override
    public void onPostExecute(UpdateDocumentActionRequest result) {
        if (result == null || listener == null) {
            return;
        }

        if (result.getResponseCode() == 1) {
            listener.onDownloadAllDocumentSuccess(result);
        } else {
            listener.onFailure(new Throwable(), result.getAction());
        }
    }

    public IDelegateDocument getListener() {
        return listener;
    }

    public void setListener(IDelegateDocument listener) {
        this.listener = listener;
    }
}
