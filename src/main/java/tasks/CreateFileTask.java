/*
 * Writes a DVIR report to PDF on a background thread and tells the listener whether it worked. The
 * constructor captures the form template, inspector, reviewer, form type and trailer data.
 * doInBackground passes these with the report to PDFHandler, first without pictures and then, if
 * that succeeds and the report has pictures, a second time with them.
 */
package tasks;

import android.annotation.SuppressLint;
import android.content.Context;

import bussinessLogic.PDFHandler;

import interfaces.OnCreateFileListener;

import java.util.List;

import modelClasses.Asset;
import modelClasses.Report;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIReviewer;

public class CreateFileTask extends AsyncTaskExecutorService<Report, Void, Boolean> {

    /**
     * Held for the whole task so PDFHandler can be given the context and its resources.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final DVIRFormTemplate formTemplate;
    private final String inspectorName;
    private final int reportProgress;
    private final DVIReviewer dvirReviewer;
    private final DVIRFormType dvirTypeForm;
    private final boolean notMechanicReview;
    private final List<Asset> reportTrailers;
    private OnCreateFileListener listener;

    public CreateFileTask(Context context, DVIRFormTemplate formTemplate, String inspectorName, int reportProgress,
                          DVIReviewer dvirReviewer, DVIRFormType dvirTypeForm, boolean notMechanicReview, List<Asset> reportTrailers) {
        this.context = context;
        this.formTemplate = formTemplate;
        this.inspectorName = inspectorName;
        this.dvirReviewer = dvirReviewer;
        this.reportProgress = reportProgress;
        this.dvirTypeForm = dvirTypeForm;
        this.notMechanicReview = notMechanicReview;
        this.reportTrailers = reportTrailers;
    }

    @Override
    public Boolean doInBackground(Report argument) {
        Boolean response = true;

        // A null report yields false without touching PDFHandler.
        if (argument == null) {
            response = false;
        } else {
            //Save data and pictures in a file
            PDFHandler.context = context;
            // PDFHandler reads its context and resources from static fields, which are assigned
            // here before each call.
            PDFHandler.resources = context.getResources();

            if(PDFHandler.CreatePDF(false, argument, formTemplate, inspectorName, reportProgress, dvirReviewer, dvirTypeForm, notMechanicReview, reportTrailers)) {

                if (argument.getPictures().size() > 0) {
                    // The picture PDF is attempted only after the plain one succeeds; if it fails
                    // the result becomes false even though the first file was written.
                    response &= PDFHandler.CreatePDF(true, argument, formTemplate, inspectorName, reportProgress, dvirReviewer, dvirTypeForm, notMechanicReview, reportTrailers);
                }
            }else{
                response = false;
            }
        }

        return response;
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onCreateFileFinished(result);
        }
    }

    /**
     * After this call the result is not delivered to anyone.
     */
    public void removeListener() {
        listener = null;
    }

    public void setListener(OnCreateFileListener listener) {
        this.listener = listener;
    }
}
