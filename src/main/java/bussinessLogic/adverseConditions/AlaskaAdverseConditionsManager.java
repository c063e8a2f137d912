/*
 * Works out the adverse-condition status for Alaska rule sets from two separate shift checks, one
 * on driving hours and one on on-duty hours. Each check starts from the DriverAcum shift total
 * and, if the last event left the driver in that status, adds the hours elapsed since that event.
 * It then compares the total against the rule-set limit from EventManagerUtil. The on-duty check
 * also reads the shared active driver from MySingleton for the short-haul flag, so its result
 * depends on who is active, not on the DriverAcum passed in.
 */
package bussinessLogic.adverseConditions;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.DriverAcum;
import modelClasses.event.Event;

import utils.MySingleton;

public class AlaskaAdverseConditionsManager implements AdverseConditionsManager {

    @Override
    public String getAdverseConditionStatus(int ruleSet, DriverAcum driverAcum, int adverseCondition, Event lastEvent) {
        String drivingHoursStatus = getAdverseConditionStatusForDriving(ruleSet, driverAcum, adverseCondition, lastEvent);
        String onDutyStatus = getAdverseConditionStatusForON(ruleSet, driverAcum, adverseCondition, lastEvent);

        // A disable from either check outranks an enable from the other, so the order of these two
        // tests matters.
        if (drivingHoursStatus.equals(AdverseConditionFactory.DISABLE_ADV_COND) || onDutyStatus.equals(AdverseConditionFactory.DISABLE_ADV_COND))
            return AdverseConditionFactory.DISABLE_ADV_COND;

        if (drivingHoursStatus.equals(AdverseConditionFactory.ENABLE_ADV_COND) || onDutyStatus.equals(AdverseConditionFactory.ENABLE_ADV_COND))
            return AdverseConditionFactory.ENABLE_ADV_COND;

        return AdverseConditionFactory.NORMAL_COND;
    }

    private String getAdverseConditionStatusForDriving(int ruleSet, DriverAcum driverAcum, int adverconditions, Event lastEvent) {
        double shiftHours = 0;
        if (driverAcum != null)
            shiftHours = driverAcum.getDrvShiftAcum();

        String newStatus = EventBL.GetNewDutyStatus(lastEvent);
        if ("D".equals(newStatus)) {
            //shift accumulated hours
            double hourSpan = (System.currentTimeMillis() / 1000.0 - lastEvent.getTimestamp()) / 3600.0;
            shiftHours = shiftHours + hourSpan;
        }
        double shiftHoursRule = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, 0, false);

        // The enable window is the final half hour, inclusive at both ends. With a limit of 10,
        // totals from 9.5 to 10 give ENABLE, 10.2 gives DISABLE and 9.4 gives NORMAL.
        if (shiftHours >= shiftHoursRule - .5 && shiftHours <= shiftHoursRule) {
            return AdverseConditionFactory.ENABLE_ADV_COND;
        } else if (shiftHours > shiftHoursRule) {
            return AdverseConditionFactory.DISABLE_ADV_COND;
        }
        return AdverseConditionFactory.NORMAL_COND;
    }

    private String getAdverseConditionStatusForON(int ruleSet, DriverAcum driverAcum, int adverseCondition, Event lastEvent) {
        double shiftHours = 0;
        if (driverAcum != null)
            shiftHours = driverAcum.getOnShiftAcum();

        String newStatus = EventBL.GetNewDutyStatus(lastEvent);
        if ("ON".equals(newStatus)) {
            //shift accumulated hours
            double hourSpan = (System.currentTimeMillis() / 1000.0 - lastEvent.getTimestamp()) / 3600.0;
            shiftHours = shiftHours + hourSpan;
        }

        boolean isShortHaul = false;
        // Short haul is taken from the active driver, and a null active driver counts as not short
        // haul.
        if (MySingleton.getInstance().getActiveDriver() != null &&
                MySingleton.getInstance().getActiveDriver().getShortHaulEnabled() == 1) {
            isShortHaul = true;
        }

        // Unlike the driving check, this lookup passes the caller's adverseCondition value and the
        // short-haul flag.
        double shiftHoursRule = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, adverseCondition, false, isShortHaul);
        if (shiftHours >= shiftHoursRule - .5 && shiftHours <= shiftHoursRule) {
            return AdverseConditionFactory.ENABLE_ADV_COND;
        } else if (shiftHours > shiftHoursRule) {
            return AdverseConditionFactory.DISABLE_ADV_COND;
        }
        return AdverseConditionFactory.NORMAL_COND;
    }
}
