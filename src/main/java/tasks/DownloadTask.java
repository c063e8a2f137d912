/*
 * Downloads a driver's PDF on a background thread and returns its path to the listener, or an
 * empty string on failure.
 */
package tasks;

import interfaces.OnDownloadTaskListener;

import webServices.WebServiceControl;

public class DownloadTask extends AsyncTaskExecutorService<String, Void,String> {

    private OnDownloadTaskListener listener;
    private int hosDriverId;

    @Override
    public String doInBackground(String pdfPath) {
        String responseDownloaded = "";
        try {
            // Both a false result and any exception leave the empty string as the returned value.
            boolean downloadedFile = WebServiceControl.DownloadPDFFileUrl(hosDriverId, pdfPath);
            if(downloadedFile)
                responseDownloaded = pdfPath;
        }catch (Exception e) { }
        return responseDownloaded;
    }

    @Override
    public void onPostExecute(String pdfPath) {
        if(listener != null) {
            listener.onDownloadFinished(pdfPath);
        }
    }

    public void removeListener() {
        listener = null;
    }

    public void setListener(OnDownloadTaskListener listener) {
        this.listener = listener;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }
}
