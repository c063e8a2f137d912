/*
 * Stand-in for the ELDBOX device API's serial port agent (com.android.eldbox_api.SerialAgent),
 * which is not part of the project. The in-vehicle serial device is not here: opening finds no
 * port, so no frame ever reaches the callback.
 */
package com.android.eldbox_api;

public class SerialAgent {
    private EldboxCallBack mEldboxCallBack;
    private boolean listening;

    public void setmEldboxCallBack(EldboxCallBack callBack) {
        this.mEldboxCallBack = callBack;
    }

    public SerialAgent openSerialPort() throws java.io.IOException {
        throw new java.io.IOException("No ELDBOX serial port on this machine");
    }

    public void startListening() {
        listening = true;
    }

    public void close() {
        listening = false;
    }
}
