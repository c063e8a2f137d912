/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.communication.ftdi;

import android.content.Context;
import android.os.Handler;

import com.norlera.library.infrastructure.models.IStMessage;
import com.norlera.library.infrastructure.models.UpdateProgressMessage;

/**
 * A USB link to the ST device.
 */
public interface IUsbConnection {
    interface MessageListener {
        void onStatusMessageReceived(IStMessage message);

        void onBootloaderMessageReceived(String response);

        void onConnectionClosed(boolean reconnect);

        void onConnectionFailure();

        void onConnectionSuccess();

        void onException(Exception e);

        void onReportMessageErrorReceived();

        void onResendMaximumAttemptExceeded();

        void onFirmwareUpgradeStatusChange(int status);

        void onFirmwareUpdateProgress(UpdateProgressMessage message);
    }

    void initialize(Context context, boolean useSamBusForEsn);

    boolean IsDeviceConnected();

    void enableLogger(boolean enable);

    void setMessageListener(MessageListener listener);

    void setUpdateHandler(Handler handler);

    void requestConnection();

    boolean isInNormalMode();

    void updateFirmware(int rawResId);

    void updateFirmware(String fileName);

    void resetResendCommandCount();

    void closeConnection(boolean isChangingDevice);

    String getLastSentCommand();

    void setLastSentCommand(String command);

    void sendStCommand(String command);

    void startReceivingMessages();

    void stopReceivingMessages();

    void unRegisterReceivers();
}
