package bussinessLogic.adverseConditions;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.DriverAcum;
import modelClasses.event.Event;

/**
 * Canada adverse driving conditions: up to 2 more hours of driving and of on-duty time in the
 * shift and in the day (limits by rule set and zone, south or north of 60). The extension can be
 * taken in the last half hour before a limit and is past once the limit is passed.
 */
public class CanadaAdverseConditionsManager implements AdverseConditionsManager {

    @Override
    public String getAdverseConditionStatus(int ruleSet, DriverAcum driverAcum, int jurisdictionCode, Event lastEvent) {
        double drivingShift = 0, onShift = 0, drivingDaily = 0, onDaily = 0;
        if (driverAcum != null) {
            drivingShift = driverAcum.getDrvShiftAcum();
            onShift = driverAcum.getOnShiftAcum();
            drivingDaily = driverAcum.getDrvDailyAcum();
            onDaily = driverAcum.getOnDailyAcum();
        }
        double openHours = lastEvent != null ? (System.currentTimeMillis() / 1000.0 - lastEvent.getTimestamp()) / 3600.0 : 0;
        String newStatus = EventBL.GetNewDutyStatus(lastEvent);
        if ("D".equals(newStatus)) {
            drivingShift += openHours;
            drivingDaily += openHours;
        }
        if ("D".equals(newStatus) || "ON".equals(newStatus) || "YM".equals(newStatus)) {
            onShift += openHours;
            onDaily += openHours;
        }
        int deferral = driverAcum != null && driverAcum.getDeferralDay() == 2 ? 2 : 0;

        return USAAdverseConditionsManager.combine(
                USAAdverseConditionsManager.getStatus(drivingShift, EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, jurisdictionCode, false)),
                USAAdverseConditionsManager.getStatus(onShift, EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, jurisdictionCode, false, false)),
                USAAdverseConditionsManager.getStatus(drivingDaily, EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, jurisdictionCode, deferral, false)),
                USAAdverseConditionsManager.getStatus(onDaily, EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, jurisdictionCode, false)));
    }
}
