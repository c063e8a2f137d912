/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.communication.ftdi;

import android.content.Context;
import android.os.Handler;

/**
 * The ST device's full-size USB USB link. No ST device is attached here, so it never reports one
 * connected and StConnection reports a connection failure.
 */
public class FullUsbConnection implements IUsbConnection {
    private MessageListener listener;
    private String lastSentCommand;

    @Override
    public void initialize(Context context, boolean useSamBusForEsn) {
    }

    @Override
    public boolean IsDeviceConnected() {
        return false;
    }

    @Override
    public void enableLogger(boolean enable) {
    }

    @Override
    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void setUpdateHandler(Handler handler) {
    }

    @Override
    public void requestConnection() {
        if (listener != null)
            listener.onConnectionFailure();
    }

    @Override
    public boolean isInNormalMode() {
        return false;
    }

    @Override
    public void updateFirmware(int rawResId) {
    }

    @Override
    public void updateFirmware(String fileName) {
    }

    @Override
    public void resetResendCommandCount() {
    }

    @Override
    public void closeConnection(boolean isChangingDevice) {
        if (listener != null)
            listener.onConnectionClosed(isChangingDevice);
    }

    @Override
    public String getLastSentCommand() {
        return lastSentCommand;
    }

    @Override
    public void setLastSentCommand(String command) {
        lastSentCommand = command;
    }

    @Override
    public void sendStCommand(String command) {
    }

    @Override
    public void startReceivingMessages() {
    }

    @Override
    public void stopReceivingMessages() {
    }

    @Override
    public void unRegisterReceivers() {
    }
}
