/*
 * Receives Firebase Cloud Messaging pushes and acts on them on a separate worker thread. In DVIR
 * configuration it only posts the push's title and body. Otherwise it branches on the integer
 * NotificationType in the data payload: it stores, updates or deletes shipments, shows driver
 * messages, queues download transfers, clears server message state, or switches ECM log sending on
 * or off through a schedule. Both notification helpers use the same channel id and notification id
 * 3, so each notice replaces the last one on screen. A refreshed token is always saved to the
 * "TOKEN" preferences and is sent to the server only when a mobile id is known.
 */
package services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import apollo.hos.R;
import apollo.hos.ShipmentActivity;

import bussinessLogic.DocumentBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.TransferBL;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import helios.hos.ui.activity.VsShipmentsActivity;

import java.util.List;

import modelClasses.ELD;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.requests.DocumentUpdateRequest;
import modelClasses.responses.ELDLogResponse;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Service entry point whose overridden callbacks are onMessageReceived and onNewToken; every other
 * method is a private helper called from those two.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Posts a shipment notice titled with the shipment number; tapping it opens a shipment screen
     * with the shipment's ids as extras.
     */
    private void sendNotification(Shipment mShipment, String Message) {
        // Both branches assign a class, so the Intent below never receives null.
        Class targetActivity = null; //Declaramos una clase Target para abrir al pulsar la notificacion
        // en modo sin Donuts declaramos el target como VsShipmentsActivity
        if(Utils.isWithoutDonutsConfig()){
            targetActivity = VsShipmentsActivity.class;
        }
        else //en modo Donuts usamos ShipmentActivity
        {
            targetActivity = ShipmentActivity.class;
        }
        Intent intent = new Intent(this, targetActivity);
        // CLEAR_TOP finishes any activities above an existing instance of the target and hands it
        // this intent instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification", "notification");
        // The header, driver and co-driver ids go to the opened activity as int extras under these
        // keys.
        intent.putExtra("shipment_hos_header_id",mShipment.getHosHeaderId());
        intent.putExtra("shipment_driver_id",mShipment.getHosDriverId());
        intent.putExtra("shipment_co_driver_id", mShipment.getHosCoDriverId());

        // Request code 0 and FLAG_UPDATE_CURRENT give every shipment notice the same
        // PendingIntent, so a newer notice replaces the extras of an older one. Android 12 and
        // later require a mutability flag, which FLAG_IMMUTABLE provides.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = getString(R.string.default_notification_channel_id_1);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(mShipment.getShipmentNumber())
                        .setContentText(Message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        Utils.StopSound();

        // When no NotificationManager is returned, the notice is dropped without any error.
        if (notificationManager != null) {
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not reset an importance the user
                // has changed, so this call is harmless on every notice.
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }

            // Id 3 is shared with sendMessageNotification, so a shipment notice and a message
            // notice overwrite each other and only the most recent stays visible.
            notificationManager.notify(3, notificationBuilder.build());
        }
    }

    /*Metodo para generar mensaje de notificacion en la barra de notificaciones*/
    private void sendMessageNotification(String title, String message) {
        // generamos un mensaje para lanzar en la aplicacion
        String channelId = getString(R.string.default_notification_channel_id_1);
        // This builder has no content intent, so tapping the notice only dismisses it through
        // setAutoCancel.
        NotificationCompat.Builder notificationBuilder = null;
        Uri defaultSoundUri = null;

        defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                //declaramos mas largo el tamano del texto interno de la notificacion
                .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }

            // Uses the same notification id 3 as sendNotification, so the newest notice from
            // either helper takes the slot.
            notificationManager.notify(3, notificationBuilder.build());
        }
    }

    /*evento usado por el Firebase para recibir una nueva notificacion del servidor*/
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // The callback returns right after starting the thread below; none of the handling is
        // complete when it returns.
        super.onMessageReceived(remoteMessage);
        android.util.Log.i("FCM", "onMessageReceived");
        // All handling runs on a new plain thread that nothing joins. The outer catch below only
        // handles JSONException.
        Thread mThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // 0 matches no branch, so outside DVIR mode a payload with no usable
                            // NotificationType does nothing.
                            int NotificationType = 0;
                            // getData() holds only string values. getInt still converts a numeric
                            // string, so "1" becomes 1.
                            JSONObject RemoteData = new JSONObject(remoteMessage.getData());
                            if (RemoteData.has("NotificationType")) {
                                try {
                                    // A non-numeric value is logged and the type stays 0.
                                    NotificationType = RemoteData.getInt("NotificationType");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // In DVIR configuration the data payload is ignored. A notice is shown
                            // only when the notification block has both a non-empty title and a
                            // non-empty body.
                            if (Utils.isDVIRConfig()) {
                                if (remoteMessage.getNotification() != null) {
                                    if (remoteMessage.getNotification().getBody() != null && remoteMessage.getNotification().getBody().length() > 0
                                            && remoteMessage.getNotification().getTitle() != null && remoteMessage.getNotification().getTitle().length() > 0) {
                                        String messageBody = remoteMessage.getNotification().getBody();
                                        String title = remoteMessage.getNotification().getTitle();
                                        sendMessageNotification(title, messageBody);
                                    }
                                }
                            } else {

                                // Type 1: the shipment is built from the data payload. Its action
                                // field, compared with Core.ShipmentAction ordinals, decides
                                // whether it is inserted, updated or deleted.
                                if (NotificationType == 1) { // embarque
                                    Shipment mShipment = new Shipment();
                                    mShipment.ConvertJSONObjectToEntity(RemoteData);

                                    // Only a positive result continues. The same value later
                                    // decides, when it equals 1, whether shipment screens are told
                                    // to reload after an update or delete.
                                    int isDriverLoggedInThisELD = DriverBL.isDriverLoggedInThisELD(mShipment.getHosDriverId(), mShipment.getHosCoDriverId());
                                    if (isDriverLoggedInThisELD > 0) {
                                        if (mShipment.getAction() == Core.ShipmentAction.INSERT.ordinal()) {
                                            int coDriverId = 0;
                                            if (MySingleton.getInstance().getCoDriver() != null) {
                                                // When a co-driver is in session, this picks the
                                                // other member of the pair. Example: active driver
                                                // 10 and co-driver 20. A shipment for driver 20
                                                // yields 10, and a shipment for driver 10 yields 20.
                                                coDriverId = (MySingleton.getInstance().getCoDriver().getHosDriverId() == mShipment.getHosDriverId() ? MySingleton.getInstance().getActiveDriver() : MySingleton.getInstance().getCoDriver()).getHosDriverId();
                                            }
                                            // With a partner found, the shipment is stored under
                                            // that co-driver, its action is set to 1, it is
                                            // stamped with the current time in seconds, and it is
                                            // also queued as a transfer. Without a partner it is
                                            // stored exactly as received.
                                            if (coDriverId > 0) {
                                                mShipment.setHosCoDriverId(coDriverId);
                                                mShipment.setAction(1);
                                                mShipment.setLastModified(System.currentTimeMillis() / 1000);
                                                ShipmentBL.AddShipment(mShipment);
                                                ShipmentBL.AddShipmentToTransfer(mShipment);
                                            } else {
                                                ShipmentBL.AddShipment(mShipment);
                                            }
                                            // This check is repeated because the co-driver id may
                                            // have just been replaced, which can change the
                                            // result.
                                            if (DriverBL.isDriverLoggedInThisELD(mShipment.getHosDriverId(), mShipment.getHosCoDriverId()) == 1)
                                                sendShipmentBroadcast(mShipment.getHosHeaderId());
                                            sendNotification(mShipment, getString(R.string.shipment_added));
                                        } else if (mShipment.getAction() == Core.ShipmentAction.UPDATE.ordinal() || mShipment.getAction() == Core.ShipmentAction.DELETE.ordinal()) {
                                            // The local copy is found by the payload's original
                                            // timestamp, first under the driver and then under the
                                            // co-driver.
                                            Shipment oldShipment = ShipmentBL.GetShipmentById(mShipment.getHosDriverId(), mShipment.getOriginalTimeStamp());
                                            if (oldShipment == null)
                                                oldShipment = ShipmentBL.GetShipmentById(mShipment.getHosCoDriverId(), mShipment.getOriginalTimeStamp());
                                            if (oldShipment != null) {
                                                if (mShipment.getAction() == Core.ShipmentAction.DELETE.ordinal()) {
                                                    ShipmentBL.DeleteShipment(oldShipment.getHosHeaderId());
                                                    sendMessageNotification(mShipment.getShipmentNumber(), getString(R.string.shipment_deleted));
                                                } else if (mShipment.getLastModified() > oldShipment.getLastModified()) {
                                                    // The local header id is copied so the update
                                                    // targets the existing row rather than the id from
                                                    // the payload.
                                                    mShipment.setHosHeaderId(oldShipment.getHosHeaderId());
                                                    ShipmentBL.UpdateShipment(mShipment);
                                                    sendNotification(mShipment, getString(R.string.shipment_notification_content_text));
                                                } else
                                                    return;
                                                // This uses the result from before the lookup. The
                                                // broadcast carries the header id from the payload,
                                                // which for a delete is not replaced with the local
                                                // id.
                                                if (isDriverLoggedInThisELD == 1)
                                                    sendShipmentBroadcast(mShipment.getHosHeaderId());
                                            }
                                        }
                                    }
                                } else if (NotificationType == 2) {
                                    //Si es una notificacion de envio de mensajes del servidor a web o mobile
                                    int hosDriverId = RemoteData.getInt("HOSDriverId");
                                    //Verificamos si el conductor tiene sesion en este ELD
                                    int isDriverLoggedInThisELD = DriverBL.isDriverLoggedInThisELD(hosDriverId, -1);
                                    // The title and body are passed through without the emptiness
                                    // checks used in the other branches.
                                    if (isDriverLoggedInThisELD > 0) {
                                        if (remoteMessage.getNotification() != null) {
                                            String messageBody = remoteMessage.getNotification().getBody();
                                            String title = remoteMessage.getNotification().getTitle();
                                            //Generamos la notificacion de mensaje en la barra del sistema
                                            sendMessageNotification(title, messageBody);
                                        }
                                    }
                                } else if (NotificationType == 3) {
                                    //Si es una notificacion de envio de mensajes del servidor a web o mobile
                                    int hosDriverId = RemoteData.getInt("HOSDriverId");
                                    //Verificamos si el conductor tiene sesion en este ELD
                                    int isDriverLoggedInThisELD = DriverBL.isDriverLoggedInThisELD(hosDriverId, -1);
                                    if (isDriverLoggedInThisELD > 0) {
                                        // Type 3 queues the download-by-driver transfer,
                                        // identified by its TransferMotive ordinal.
                                        int TransferId = Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal();

                                        //validamos si existe un transfer de descarga...
                                        List<Transfer> modelTransfers = TransferBL.GetTransfersByMotive(TransferId);
                                        // A transfer is queued only when none with this motive
                                        // exists, so repeated pushes add at most one. A null list
                                        // skips queueing.
                                        if (modelTransfers != null && modelTransfers.size() == 0) //si no existe guardamos uno para descargar
                                        {
                                            TransferBL.AddTransferToDownload(TransferId, hosDriverId);
                                        }

                                        if (remoteMessage.getNotification() != null) {
                                            if (remoteMessage.getNotification().getTitle() != null && remoteMessage.getNotification().getTitle().length() > 0
                                                    && remoteMessage.getNotification().getBody() != null && remoteMessage.getNotification().getBody().length() > 0) {

                                                String messageBody = remoteMessage.getNotification().getBody();
                                                String title = remoteMessage.getNotification().getTitle();
                                                //Generamos la notificacion de mensaje en la barra del sistema
                                                sendMessageNotification(title, messageBody);
                                            }
                                        }
                                    }
                                } else if (NotificationType == 6) { // documentos del conductor
                                    int hosDriverId = RemoteData.getInt("HOSDriverId");
                                    //Verificamos si el conductor tiene sesion en este ELD
                                    int isDriverLoggedInThisELD = DriverBL.isDriverLoggedInThisELD(hosDriverId, -1);
                                    // Type 6 also requires a notification block, but posts no
                                    // notice; it only queues a document download.
                                    if (isDriverLoggedInThisELD > 0 && remoteMessage.getNotification() != null) {
                                        int TransferId = Core.TransferMotive.DOWNLOAD_DRIVER_DOCUMENTS.ordinal();

                                        //validamos si existe un transfer de descarga...
                                        List<Transfer> modelTransfers = TransferBL.GetTransfersByMotive(TransferId);
                                        if (modelTransfers != null && modelTransfers.size() == 0) //si no existe guardamos uno para descargar
                                        {
                                            Document mDoc = DocumentBL.GetLastDocument();
                                            DocumentUpdateRequest mRequest = new DocumentUpdateRequest();
                                            mRequest.setHOSDriverId(hosDriverId);
                                            // The request carries the server timestamp of the last
                                            // stored document, or 0 when no document is stored.
                                            mRequest.setLastServerTimestampUpdate(mDoc != null ? mDoc.getServerTimestamp() : 0);
                                            DocumentBL.DownloadDocumentToTransfer(mRequest);
                                        }
                                    }

                                } else if (NotificationType == 4) {
                                    // Type 4 resets the server message state held in memory and in
                                    // saved keys.
                                    clearMessageFromServer();
                                } else if (NotificationType == 5) {
                                    // Type 5 passes the whole payload so the JSON under "Data" can
                                    // be parsed.
                                    enabledLogECMeFromServer(RemoteData);
                                }
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

        mThread.start();
    }

    /*Avisa a las pantallas de embarques que deben recargarse*/
    private void sendShipmentBroadcast(int HosHeaderId) {
        // An implicit broadcast with action "updateShipmentView"; any receiver registered for that
        // action gets the header id under "hosHeaderId".
        Intent intent = new Intent();
        intent.setAction("updateShipmentView");
        intent.putExtra("hosHeaderId", HosHeaderId);
        // Uses the application context, since this is called from the worker thread rather than
        // from an activity.
        Context context = MyApplication.GetAppContext();
        context.sendBroadcast(intent);
    }

    /*evento usado por el Firebase para recibir un nuevo Token*/
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        //Guardamos el token en preferencia de la app
        Context mContextToken = MyApplication.GetAppContext();
        // The token is saved before anything else, so it is kept locally even when it cannot be
        // sent yet.
        SharedPreferences settingsT = mContextToken.getSharedPreferences("TOKEN", MODE_PRIVATE);
        SharedPreferences.Editor editor = settingsT.edit();
        editor.putString("token", s);
        editor.apply();


        //Enviamos el nuevo token hacia el servidor
        String mobileId = MySingleton.getInstance().getMobileId();
        // Without a mobile id the token stays only in preferences; null and empty ids are both
        // treated as missing.
        if (mobileId != null && mobileId.length() > 0) {
            NotificationBL.UpdateToken(s);
        }
    }

    private void clearMessageFromServer() {
        try {
            // Clears the message, resets the login code to 0 and empties the "UpdateAppData" key;
            // any failure is reported to Crashlytics with its message.
            MySingleton.getInstance().setMessageFromServer("");
            MySingleton.getInstance().setCodeLogin(0);
            Utils.SaveKey("UpdateAppData", "");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MyFirebaseMessagingService.clearMessageFromServer: ", ex.getMessage());
        }
    }

    private void enabledLogECMeFromServer(JSONObject remoteData) {
        try {
            // An absent or unreadable "Data" value stays empty, which makes response null, so
            // nothing is changed.
            String data = "";
            Gson gson = new Gson();
            if (remoteData.has("Data")) {
                try {
                    data = remoteData.getString("Data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A malformed JSON string makes Gson throw, and the outer catch reports it to
            // Crashlytics.
            ELDLogResponse response = (data.length() > 0) ? gson.fromJson(data, ELDLogResponse.class) : null;
            long timestamp = System.currentTimeMillis()/ 1000;
            ELD eld = MySingleton.getInstance().getEld();

            if (response != null && eld != null) {
                // An ELD with no mobile id accepts any push. Otherwise the push's mobile id must
                // match exactly.
                if (eld.getMobileId() == null || eld.getMobileId().equals(response.getMobilId())) {
                    // Existing SEND_LOG_APP_DATA schedules are removed first, so this path never
                    // leaves more than one behind.
                    List<Schedule> lstSchedule = ScheduleBL.GetSchedulesByType(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal());
                    for (Schedule schedule : lstSchedule) {
                        ScheduleBL.DeleteSchedule(schedule.getId());
                    }
                    // The flag is saved on the ELD whether it turns logging on or off.
                    eld.setLogEcmData(response.getLogEcmData());
                    EldBL.AddEld(eld);
                    // A value of 1 schedules sending from the server's start timestamp, or from
                    // now in seconds when that is 0 or less, and stores the raw "Data" JSON with
                    // the schedule. Any other value deletes the ECM log file.
                    if (response.getLogEcmData() == 1) {
                        long date = response.getStartTimestamp() > 0 ? response.getStartTimestamp() : timestamp;
                        Schedule schedule = new Schedule(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal(), 0, date, date, "", data);
                        ScheduleBL.AddSchedule(schedule);
                    } else {
                        Utils.DeleteECMLogFile();
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MyFirebaseMessagingService.enabledLogECMeFromServer: ", ex.getMessage());
        }
    }
}
