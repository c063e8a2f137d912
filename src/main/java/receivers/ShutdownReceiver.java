/*
 * On device shutdown, replaces any pending power-diagnostic schedules with a single new one. It
 * deletes every schedule of type POWER_DIAGNOSTIC, then adds one whose JSON payload holds the last
 * odometer reading by time, the shutdown time, and the current vehicle's asset id, tractor number
 * and VIN. Any exception is sent to Crashlytics instead of propagating.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bussinessLogic.ScheduleBL;

import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

import modelClasses.DataSchedule;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && Objects.equals(intent.getAction(), Intent.ACTION_SHUTDOWN)) {
                // Seconds since the epoch, used both in the payload and for the schedule's times.
                long currentTimestamp = System.currentTimeMillis() / 1000L;

                // Deleting the existing power-diagnostic schedules first means that, when this
                // method returns, the one added below is the only schedule of that type.
                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal());
                for (Schedule item : schedules)
                    ScheduleBL.DeleteSchedule(item.getId());

                Gson gson = new Gson();
                VehicleProfile vehicle = MySingleton.getInstance().getVehicleProfile();
                DataSchedule scheduleRequest = new DataSchedule();
                scheduleRequest.setLastVehicleMiles(Utils.GetLastOdometerByTime());
                scheduleRequest.setTimeStamp(currentTimestamp);
                // With no vehicle profile, the payload gets asset id -1 and empty tractor number
                // and VIN.
                scheduleRequest.setHosAssetId(vehicle != null ? vehicle.getHosAssetId() : -1);
                scheduleRequest.setTractorNumber(vehicle != null ? vehicle.getTractorNumber() : "");
                scheduleRequest.setTractorVin(vehicle != null ? vehicle.getTractorVin() : "");
                // The third argument is the shutdown time plus 60 seconds, so a shutdown at 1000
                // gives 1060. The fourth argument is the shutdown time itself, and the payload is
                // the Gson JSON of the request.
                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0, currentTimestamp + (1 * 60), currentTimestamp, "", gson.toJson(scheduleRequest)));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShutdownReceiver.onReceive: ", e.getMessage());
        }
    }
}
