package bussinessLogic.adverseConditions;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.DriverAcum;
import modelClasses.event.Event;

import utils.MySingleton;

/**
 * USA adverse driving conditions: up to 2 more hours of driving and of the on-duty window. As
 * for Alaska, the extension can be taken in the last half hour before a limit and is past once
 * the limit is passed.
 */
public class USAAdverseConditionsManager implements AdverseConditionsManager {

    @Override
    public String getAdverseConditionStatus(int ruleSet, DriverAcum driverAcum, int jurisdictionCode, Event lastEvent) {
        double driving = driverAcum != null ? driverAcum.getDrvShiftAcum() : 0;
        double onShift = driverAcum != null ? driverAcum.getOnShiftAcum() : 0;
        double openHours = lastEvent != null ? (System.currentTimeMillis() / 1000.0 - lastEvent.getTimestamp()) / 3600.0 : 0;
        String newStatus = EventBL.GetNewDutyStatus(lastEvent);
        if ("D".equals(newStatus)) {
            driving += openHours;
        }
        if ("D".equals(newStatus) || "ON".equals(newStatus) || "YM".equals(newStatus)) {
            onShift += openHours;
        }

        boolean isShortHaul = MySingleton.getInstance().getActiveDriver() != null
                && MySingleton.getInstance().getActiveDriver().getShortHaulEnabled() == 1;
        String drivingStatus = getStatus(driving, EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, jurisdictionCode, false));
        String onDutyStatus = getStatus(onShift, EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, jurisdictionCode, false, isShortHaul));
        return combine(drivingStatus, onDutyStatus);
    }

    static String getStatus(double hours, double limit) {
        if (limit <= 0) {
            return AdverseConditionFactory.NORMAL_COND;
        }
        if (hours >= limit - .5 && hours <= limit) {
            return AdverseConditionFactory.ENABLE_ADV_COND;
        } else if (hours > limit) {
            return AdverseConditionFactory.DISABLE_ADV_COND;
        }
        return AdverseConditionFactory.NORMAL_COND;
    }

    /**
     * DISABLE from any check wins over ENABLE, and ENABLE wins over NORMAL.
     */
    static String combine(String... statuses) {
        String result = AdverseConditionFactory.NORMAL_COND;
        for (String status : statuses) {
            if (AdverseConditionFactory.DISABLE_ADV_COND.equals(status)) {
                return AdverseConditionFactory.DISABLE_ADV_COND;
            }
            if (AdverseConditionFactory.ENABLE_ADV_COND.equals(status)) {
                result = AdverseConditionFactory.ENABLE_ADV_COND;
            }
        }
        return result;
    }
}
