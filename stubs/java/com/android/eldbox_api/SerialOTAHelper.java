/*
 * Stand-in for the ELDBOX device API's serial firmware update helper
 * (com.android.eldbox_api.SerialOTAHelper), which is not part of the project. No update is ever started
 * here, so initialized and startOTA stay false and EldboxCallBack never hands it a frame.
 */
package com.android.eldbox_api;

public class SerialOTAHelper {
    private static SerialOTAHelper instance;
    public boolean initialized;
    public boolean startOTA;

    public static SerialOTAHelper getInstance() {
        if (instance == null)
            instance = new SerialOTAHelper();
        return instance;
    }

    public void sendOTAData(boolean resend) {
    }

    public void requestOTAFailed() {
        startOTA = false;
    }

    public void checkDataFailed() {
        startOTA = false;
    }

    public void checkOTAFileSuccess() {
        startOTA = false;
    }

    public void checkOTAFileFailed() {
        startOTA = false;
    }
}
