/*
 * Runs EventManagerUtil.UpdateEventsForDutyStatusChange for the driver and start timestamp in the
 * params, on the background thread of AsyncTaskExecutorService, then tells the listener on the
 * handler thread that adjustment finished.
 */
package tasks;

import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateAdjusterTaskControl;

import modelClasses.requests.AdjusterTaskParams;

import utils.Utils;

public class AdjusterTaskController extends AsyncTaskExecutorService<AdjusterTaskParams, Void, Boolean> {

    private IDelegateAdjusterTaskControl listener;

    @Override
    public Boolean doInBackground(AdjusterTaskParams params) {
        boolean result = true;

        try {
            EventManagerUtil.UpdateEventsForDutyStatusChange(params.getDriver(), params.getStartTimestamp());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AdjusterTaskController.doInBackground: ", e.getMessage());
            // False marks a failed update, but onPostExecute notifies the listener the same way in
            // either case.
            result = false;
        }
        return result;
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onAdjustedTask();
        }
    }

    public void setListener(IDelegateAdjusterTaskControl listener) {
        this.listener = listener;
    }
}
