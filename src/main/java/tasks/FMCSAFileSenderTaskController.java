/*
 * Reads a file in the background, sends its text to a web service, and hands the result to a
 * listener once the task finishes. The file's lines are joined with carriage returns and passed to
 * WebServiceControl.sendELDDataFile together with the file name and the request's comment. The
 * service reply is stored on a response object whose status starts at 3. The status becomes -1
 * when the request is null and -5 when the service returns null. onPostExecute passes the response
 * to the listener if one was set.
 */
package tasks;

import interfaces.IDelegateFMCSAFileSenderTaskControl;

import java.io.BufferedReader;
import java.io.FileReader;

import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.fmcsa.FMCSAFileSenderResponse;

import webServices.WebServiceControl;

public class FMCSAFileSenderTaskController extends AsyncTaskExecutorService<FMCSAFileSenderRequest, Void, FMCSAFileSenderResponse> {

    private IDelegateFMCSAFileSenderTaskControl listener;

    @Override
    public FMCSAFileSenderResponse doInBackground(FMCSAFileSenderRequest request) {
        try{
            // Status 3 is overwritten only on the null-request and null-reply paths, so a non-null
            // service reply keeps status 3.
            FMCSAFileSenderResponse fmcsaFileSenderResponse = new FMCSAFileSenderResponse(3, null);

            if(request!=null){
                BufferedReader reader = new BufferedReader(new FileReader(request.getFile()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                try {
                    // readLine strips the original line endings and each line gets "\r" appended,
                    // the last one too, so a file holding "a\nb" is sent as "a\rb\r".
                    while ((line = reader.readLine()) != null)
                        sb.append(line +"\r");
                } finally {
                    // Closing in finally releases the file even when a read throws; that exception
                    // still reaches the outer catch.
                    reader.close();
                }

                String fileContent = sb.toString();
                fmcsaFileSenderResponse.setFmcsaResponse(WebServiceControl.sendELDDataFile(request.getFile().getName(), fileContent, request.getFileComment()));

                if(fmcsaFileSenderResponse.getFmcsaResponse()==null){
                    fmcsaFileSenderResponse.setResponse(-5);
                }
            }else{
                fmcsaFileSenderResponse.setResponse(-1);
            }

            return fmcsaFileSenderResponse;
        }catch(Exception e){
            // A missing file, a read error or a service exception all yield null, and
            // onPostExecute still passes that null to the listener.
            return  null;
        }
    }

    @Override
    public void onPostExecute(FMCSAFileSenderResponse fmcsaFileSenderResponse) {
        if(listener!=null)
            listener.onResponse(fmcsaFileSenderResponse);
    }


    public void setListener(IDelegateFMCSAFileSenderTaskControl listener) {
        this.listener = listener;
    }

}
