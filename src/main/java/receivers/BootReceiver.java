/*
 * After the device boots, and only when the app is not in the foreground, this opens the login
 * screen in a fresh task. It then replaces any pending boot-time ELD sync schedule with one due a
 * minute later. Any exception is reported to Crashlytics, not thrown.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apollo.hos.LoginActivity;

import bussinessLogic.ScheduleBL;

import java.util.List;

import modelClasses.Schedule;

import utils.Core;
import utils.Utils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!Utils.isAppInForeground(context))
            {
                if (intent!=null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
                {
                    Intent intentP;
                    intentP = new Intent(context, LoginActivity.class);
                    intentP.putExtra("origin","bootReceiver");
                    // NEW_TASK is required to start an activity from a receiver's context.
                    // CLEAR_TASK drops any task the app already had, so the login screen is the
                    // only one in it.
                    intentP.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intentP);
                    //borrar el scheduler anterior
                    List<Schedule> list = ScheduleBL.GetSchedulesByType(Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal());
                    // Existing schedules of this type are removed first, so repeated boots never
                    // leave more than one pending boot sync behind.
                    for (Schedule schedule:list) {
                        ScheduleBL.DeleteSchedule(schedule.getId());
                    }
                    //agendar un nuevo scheduler para 1 minuto
                    long nextM = System.currentTimeMillis()/1000;
                    // Times are in seconds, not milliseconds. For example, a clock of 1000000 ms
                    // gives 1000 s, so the schedule is due at 1060.
                    long nextExecution = nextM + 60;
                    Schedule schedule = new Schedule(Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal(), 0, nextExecution, 0L, "", "");
                    ScheduleBL.AddSchedule(schedule);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("BootReceiver.onReceive: ", e.getMessage());
        }
    }
}
