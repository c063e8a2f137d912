/*
 * Pairs the integer result code of a submission with the parsed FMCSAResponse. Both come in
 * through the constructor and can later be replaced by their setters.
 */
package modelClasses.fmcsa;

/**
 * The outcome of an FMCSA submission: result code and the service's answer.
 */
public class FMCSAFileSenderResponse {
    private FMCSAResponse fmcsaResponse;
    private int response;

    public FMCSAFileSenderResponse(int response, FMCSAResponse fmcsaResponse) {
        this.response = response;
        this.fmcsaResponse = fmcsaResponse;
    }

    public FMCSAResponse getFmcsaResponse() {
        return fmcsaResponse;
    }

    public int getResponse() {
        return response;
    }

    public void setFmcsaResponse(FMCSAResponse fmcsaResponse) {
        this.fmcsaResponse = fmcsaResponse;
    }

    public void setResponse(int response) {
        this.response = response;
    }
}
