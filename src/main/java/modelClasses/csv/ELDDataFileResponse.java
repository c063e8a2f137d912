/*
 * Holds the result of producing ELD output files: an integer result code given at construction,
 * plus a list of files and a list of messages that both start empty.
 */
package modelClasses.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of building ELD output files: result code, the files made and messages.
 */
public class ELDDataFileResponse {
    private List<File> filesRequestList = new ArrayList<>();
    private List<String> messageList = new ArrayList<>();
    private int response;

    public ELDDataFileResponse(int response) {
        this.response = response;
    }

    /**
     * Returns the live list, so callers can add files to it directly instead of going through the
     * setter.
     */
    public List<File> getFilesRequestList() {
        return filesRequestList;
    }

    public List<String> getMessageList() {
        return messageList;
    }

    public int getResponse() {
        return response;
    }

    public void setFilesRequestList(List<File> filesRequestList) {
        this.filesRequestList = filesRequestList;
    }

    public void setMessageList(List<String> messageList) {
        this.messageList = messageList;
    }

    public void setResponse(int response) {
        this.response = response;
    }
}
