/*
 * Abstract activity base that checks the phone-state and storage permissions on every start and
 * every new intent, and asks for any that are missing. Once all are granted, it builds or
 * refreshes the StConnection with the package name, its version name, the device id, the message
 * listener and the log-to-file flag. Subclasses must call setMessageListener and
 * setWriteLogsToFile before onStart for those values to be used. The last sent command is taken
 * from the connection on pause and kept in the saved instance state under one key. On stop, the
 * connection's receivers are unregistered and the connection is closed.
 */
package com.norlera.library;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norlera.library.infrastructure.communication.ftdi.IUsbConnection;
import com.norlera.library.infrastructure.communication.ftdi.StConnection;

public abstract class
SuntechActivity extends AppCompatActivity {

    private String mAppName;
    private String mAppVersion;
    private String mImei;

    private String mLastSentCommand;

    private IUsbConnection.MessageListener mMessageListener;

    /**
     * Incremented before each request, so the first request uses 2 and only the result of the most
     * recent request is handled.
     */
    private int mPermissionRequestCode = 1;

    private boolean mWriteLogsToFile = true;

    protected StConnection mStConnection;

    private void checkPermissions() {
        // Make sure that the phone state and storage permissions are granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The order of this array fixes the grantResults indices read in
            // onRequestPermissionsResult: 0 is read storage, 1 is write storage and 2 is phone
            // state.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            }, ++mPermissionRequestCode);
        } else {
            initialize();
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void initialize() {
        mAppName = this.getPackageName();

        try {
            // If the package lookup throws, the device-id lookup is skipped too, and both fields
            // keep their earlier values, which are null on the first run.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(mAppName, 0);
            mAppVersion = pInfo.versionName;

            TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            if (tm != null)
                mImei = tm.getDeviceId();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The first run creates the connection. Later runs reuse it and only pass in the current
        // listener and log flag.
        if (mStConnection == null) {
            mStConnection = new StConnection(this, mMessageListener, mAppName, mAppVersion, mImei, mWriteLogsToFile, 2);
        } else {
            mStConnection.getConnection(mMessageListener, mWriteLogsToFile);
        }
    }

    public IUsbConnection.MessageListener getMessageListener() {
        return mMessageListener;
    }

    public boolean isWriteLogsToFile() {
        return mWriteLogsToFile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Uses the same key that onSaveInstanceState writes and onRestoreInstanceState reads;
            // all three must match.
            mLastSentCommand = savedInstanceState.getString("last send command");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent was received, so check the permissions and set up the connection again
        checkPermissions();
    }

    @Override
    public void onPause() {
        // Captured here so onSaveInstanceState has the latest value to store.
        if (mStConnection != null)
            mLastSentCommand = mStConnection.getLastSentCommand();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Make sure it is our request code; empty results mean the request was cancelled
        if (requestCode == mPermissionRequestCode && grantResults.length > 0) {
            // See if it has been granted now
            String message;

            if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                message = getString(R.string.EXTERNAL_FILE_PERMISSION_EXPLANATION);
            else
                message = null;

            // Each later check overwrites the message, so a denied phone-state permission shows
            // its own explanation even when storage was also denied.
            if (grantResults[1] != PackageManager.PERMISSION_GRANTED)
                message = getString(R.string.EXTERNAL_FILE_PERMISSION_EXPLANATION);

            if (grantResults[2] != PackageManager.PERMISSION_GRANTED)
                message = getString(R.string.READ_PERMISSION_EXPLANATION);

            // A null message means all three permissions were granted.
            if (message == null) {
                initialize();
            } else {
                // Show a dialog explaining why we need this permission and then try again
                new AlertDialog.Builder(this).setMessage(message).setNegativeButton(this.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing OK asks again, so the dialog and the request repeat
                                // until every permission is granted.
                                checkPermissions();
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            mLastSentCommand = savedInstanceState.getString("last send command");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mLastSentCommand != null) {
            outState.putString("last send command", mLastSentCommand);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        checkPermissions();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mStConnection != null) {
            // Receivers are unregistered before the connection is closed. onStart later rebuilds
            // the setup through checkPermissions and initialize.
            mStConnection.unregisterReceivers();
            mStConnection.closeConnection(false);
        }
    }

    public void setMessageListener(IUsbConnection.MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    public void setWriteLogsToFile(boolean writeLogsToFile) {
        this.mWriteLogsToFile = writeLogsToFile;
    }
}
