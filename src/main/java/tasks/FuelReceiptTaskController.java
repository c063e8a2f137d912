/*
 * Runs a fuel receipt delete or download web call in the background, chosen by the request's
 * action code, and reports the outcome to a listener. Action 1 deletes and action 2 downloads; any
 * other code yields null. A non-null result is routed by its own action code to the matching
 * success callback. A null result goes to onFailure with code 2.
 */
package tasks;

import interfaces.IDelegateFuelReceipt;

import modelClasses.requests.FuelReceiptActionRequest;

import webServices.WebServiceControl;

public class FuelReceiptTaskController extends AsyncTaskExecutorService<FuelReceiptActionRequest, Void, FuelReceiptActionRequest> {
	private IDelegateFuelReceipt listener;

	@Override
	public FuelReceiptActionRequest doInBackground(FuelReceiptActionRequest fuelReceiptActionRequest) {
		int action = fuelReceiptActionRequest.getAction();

		// 1 = delete, 2 = download
		if(action==1){
			// The listener is passed into the web call as well as used in onPostExecute.
			return WebServiceControl.DeleteDriverFuelReceipt(fuelReceiptActionRequest, listener);
		}else if(action==2){
			return WebServiceControl.DownloadDriverDocumentFileUrl(fuelReceiptActionRequest, listener);
		}

		// An unknown action returns null, which onPostExecute reports as a failure.
		return null;
	}

	@Override
	public void onPostExecute(FuelReceiptActionRequest fuelReceiptActionRequest) {
		if(fuelReceiptActionRequest!=null){
			// Routing uses the action stored on the returned object; a non-null result whose
			// action is neither 1 nor 2 triggers no callback.
			int action= fuelReceiptActionRequest.getAction();

            if (listener != null) {
                if (action == 1) {
                    listener.onDeleteFuelReceiptSuccess(fuelReceiptActionRequest);
                } else if (action == 2) {
                    listener.onDownloadFuelReceiptSuccess(fuelReceiptActionRequest);
                }
            }

		}else if(listener!=null){
			// The Throwable carries no message, so code 2 is the only detail the listener gets.
			listener.onFailure(new Throwable(), 2);
		}
	}

	public IDelegateFuelReceipt getListener() {
		return listener;
	}

	public void setListener(IDelegateFuelReceipt listener) {
		this.listener = listener;
	}
}
