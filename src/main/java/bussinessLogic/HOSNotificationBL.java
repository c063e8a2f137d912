/*
 * Decides whether a driving event should raise a "no DVIR before driving" notification, and queues
 * HOS notifications as Transfers. The check runs when the event carries a reset type, or when
 * EventBL reports it as the first driving after a shift reset. ReportBL is then asked for the
 * tractor's last DVIR between a trigger time and the event time. A missing or earlier report
 * produces a NotificationAppRequest. AddHOSNotificationToTransfer serializes that request with
 * Gson into a Transfer with motive HOS_NOTIFICATIONS.
 */
package bussinessLogic;

import com.google.gson.Gson;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ReportService;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.dvir.HosNotificationMotive;
import modelClasses.event.Event;
import modelClasses.requests.NotificationAppRequest;
import modelClasses.requests.NotificationDVIRDrivingRequest;

import utils.Core;
import utils.Utils;

public class HOSNotificationBL {
    public static void AddHOSNotificationToTransfer(NotificationAppRequest notificationAppRequest, Driver foundDriver) {
        try {
            Gson gson = new Gson();
            String data = gson.toJson(notificationAppRequest);

            Transfer transfer = new Transfer();
            transfer.setData(data);
            transfer.setHosDriverId(foundDriver.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.HOS_NOTIFICATIONS.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception ignore) {

        }
    }

    public static void ValidateDrivingDVIRNotification(Driver foundDriver, Event event, DriverAcum lastDriverAcum, VehicleProfile lastVehicleProfile) {
        try {
            boolean triggerNoDvirNotification = false;
            // A reset type above 0 triggers the check on its own; otherwise EventBL decides below.
            boolean triggerReplace = (event.getResetType() > 0);
            // The trigger time starts at the shift start from the last accumulator, in the same
            // seconds unit as the event timestamp.
            long triggerTimeStamp = lastDriverAcum.getShiftStartTimestamp();

            if(!triggerReplace)
                triggerReplace = EventBL.isFirstDrivingAfterResetShift(event, lastDriverAcum, foundDriver);
            else{
                //Si el evento tiene tipo de reinicio se anticipan '30' minutos la validación del DVIR
                triggerTimeStamp = Math.abs(triggerTimeStamp - 1800) ;
            }

            // The report is read before triggerReplace is checked, so a missing tractor profile
            // throws here even when no check would apply.
            ReportService report = ReportBL.GetLastDVIRReportsByTractor(lastVehicleProfile.getTractorNumber(), triggerTimeStamp, event.getTimestamp());

            if(triggerReplace) {
                // A report older than the trigger time counts the same as having no report.
                if (report == null || report.getTimestamp() < triggerTimeStamp)
                    triggerNoDvirNotification = true;
            }

            if(triggerNoDvirNotification) {
                NotificationDVIRDrivingRequest dvirDrivingRequest = new NotificationDVIRDrivingRequest();
                dvirDrivingRequest.setHosDriverId(foundDriver.getHosDriverId());
                dvirDrivingRequest.setTractorNumber(lastVehicleProfile.getTractorNumber());
                // The notification time is the current time in seconds, not the event's timestamp.
                dvirDrivingRequest.setTimeStamp(System.currentTimeMillis() / 1000);

                NotificationAppRequest notification = new NotificationAppRequest();
                notification.setMotive(HosNotificationMotive.NO_DVIR_BEFORE_DRIVING.ordinal());
                notification.setData(dvirDrivingRequest);

                AddHOSNotificationToTransfer(notification, foundDriver);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSNotificationBL.ValidateDrivingDVIRNotification: ", e.getMessage());
        }
    }
}
