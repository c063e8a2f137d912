/*
 * Application subclass that holds process-wide state and wires system broadcasts at start-up.
 * onCreate stores the application context for static access through GetAppContext, registers
 * receivers for low battery, low storage, shutdown and a custom ACTION_UPDATE action, then runs at
 * most one device connection setup chosen by configuration: Bluetooth receivers plus SDK
 * initialisation, a native serial library plus a Bluetooth service, or a Suntech connection.
 * Static helpers clear the cache directory and hold a shared MediaPlayer.
 */
package utils;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;

import com.pt.sdk.Sdk;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import java.io.File;

import receivers.HosLinkUpdateReceiver;
import receivers.ShutdownReceiver;
import receivers.UtilReceiver;

final public class MyApplication extends Application {
    /**
     * Null until onCreate runs, so GetAppContext and clearCache depend on the application having
     * been created.
     */
    private static Context context;
    /**
     * Single MediaPlayer shared across the process; callers swap it through setMediaPlayer.
     */
    private static MediaPlayer mediaPlayer;
    private Boolean suntechConnected = false;


    //-----------------------------------------------------------------------------------------------------------------------------
    public static Context GetAppContext() {
        return MyApplication.context;
    }
    //-----------------------------------------------------------------------------------------------------------------------------
    public static void clearCache(){
        // Any failure, such as a null context, is swallowed.
        try {
            deleteDir(MyApplication.context.getCacheDir());
        }catch (Exception e){

        }
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete fails on
     * a non-empty directory. A null argument or a path that is neither a file nor a directory does
     * nothing.
     */
    public static void deleteDir(File dir) {
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                deleteDir(new File(dir, children[i]));
            }
            dir.delete();
        }
        else if(dir!= null && dir.isFile()){
            dir.delete();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
    //-----------------------------------------------------------------------------------------------------------------------------
    public static void setMediaPlayer(MediaPlayer mp) {
        mediaPlayer = mp;
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void attachBaseContext(Context base) {
        // Passes the context through unchanged; unlike MyActivity, no locale is applied at
        // application level.
        super.attachBaseContext(base);
    }
    //-----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
        try {
            super.onCreate();

            this.context     = getApplicationContext();

            // Evento para bateria baja o poco almacenamiento
            IntentFilter uFilter = new IntentFilter();
            uFilter.addAction(Intent.ACTION_BATTERY_LOW);
            uFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Receivers are registered on the application, so they stay active for the life of the
            // process; none are unregistered here.
            MyApplication.this.registerReceiver(new UtilReceiver(), uFilter);

            // Evento para apagado inesperado del teléfono
            IntentFilter sFilter = new IntentFilter();
            sFilter.addAction(Intent.ACTION_SHUTDOWN);
            MyApplication.this.registerReceiver(new ShutdownReceiver(), sFilter);


            //Actualizacion de Hos de HosLink cliente
            IntentFilter hlFilter = new IntentFilter();
            hlFilter.addAction("ACTION_UPDATE");
            MyApplication.this.registerReceiver(new HosLinkUpdateReceiver(), hlFilter);

            // The configuration checks run in order and the first match wins, so at most one
            // connection setup happens.
            if(Utils.isBluetoothConfig()) {
                // Evento para recibir información de la conexión bluetooth
                IntentFilter bFilter = new IntentFilter();
                bFilter.addAction(BluetoothDevice.ACTION_FOUND);
                bFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
                bFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                bFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                bFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                bFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                bFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                bFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                MyApplication.this.registerReceiver(BluetoothConnectionManager.getInstance().bluetoothListenerReceiver, bFilter);
                // Inicializar el SDK
                Sdk.getInstance().initialize(this);
                Sdk.getInstance().setApiKey("YOUR_API_KEY");
            } else if(Utils.isFleetillaLXConfig()) {
                // Loads the native serial_port library before the service is started.
                System.loadLibrary("serial_port");

                Utils.StartBluetoothService();
            } else if(Utils.isSuntechConfig()) {
                // suntechConnected starts false on each new application instance, so this branch
                // connects and sets the flag.
                if(!suntechConnected){
                    suntechConnected = true;
                    ConnectionManager.getInstance().connectDevice();
                }else{
                    suntechConnected = false;
                }
            }

        } catch (Exception ex)  {
            // Failures are reported and swallowed; receivers registered before the failing step
            // stay registered.
            Utils.SendErrorToFirebaseCrashlytics("MyApplication.onCreate: ", ex.getMessage());
        }
    }
    //-----------------------------------------------------------------------------------------------------------------------------
}
