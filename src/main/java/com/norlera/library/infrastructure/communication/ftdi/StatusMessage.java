/*
 * Holds a device status message given either as text or as raw bytes. For bytes, the text is
 * decoded from them on the first getMessage call and then kept.
 */
package com.norlera.library.infrastructure.communication.ftdi;

public class StatusMessage {

    private String mMessage;
    private byte[] mBytes;

    public StatusMessage(String message) {
        mMessage = message;
    }

    public StatusMessage(byte[] bytes) {
        mMessage = "";
        mBytes = bytes;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public String getMessage() {
        if ("".equals(mMessage) && mBytes != null) {
            mMessage = new String(mBytes);
        }
        return mMessage;
    }
}
