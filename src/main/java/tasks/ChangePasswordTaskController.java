/*
 * On the background thread, sends a change-password request through
 * WebServiceControl.ChangePassword when the action is 6, handing it the listener. doInBackground
 * always returns null, so onPostExecute never calls onChangePasswordSuccess; any outcome reaches
 * the listener only through WebServiceControl.
 */
package tasks;

import interfaces.IDelegateChangePassword;

import modelClasses.requests.ChangePasswordRequest;
import modelClasses.responses.ChangePasswordResponse;

import webServices.WebServiceControl;

public class ChangePasswordTaskController extends AsyncTaskExecutorService<ChangePasswordRequest, Void, ChangePasswordResponse> {

    /**
     * Requests with any other action code do nothing.
     */
    private final static int CHANGE_PASSWORD  = 6;

    private IDelegateChangePassword listener;

    @Override
    public ChangePasswordResponse doInBackground(ChangePasswordRequest params) {
        if (params.getAction() == CHANGE_PASSWORD){
            WebServiceControl.ChangePassword(params, listener);
        }
        return null;
    }

    @Override
    public void onPostExecute(ChangePasswordResponse response) {
        if (response != null) {
            if (listener != null) {
                listener.onChangePasswordSuccess(response);
            }
        }
    }

    public IDelegateChangePassword getListener() {
        return listener;
    }

    /**
     * Set this before execute, because doInBackground reads the listener on the worker thread.
     */
    public void setListener(IDelegateChangePassword listener) {
        this.listener = listener;
    }

}
