/*
 * Builds the exemption choices offered for a jurisdiction, and classifies a change from one
 * exemption reason and value to another. getExemptionList picks the Ontario set or the general set
 * according to Utils.isOntarioCanada. It turns each ExemptionType's short name and description
 * resource ids into text through the given Context. It then appends the custom-reason entry.
 * getExemptionTransition compares the old and new reason codes with the EXEMPTION_CLEAR code and
 * returns one of the four ExemptionTransition outcomes. The code does not show where that outcome
 * is used.
 */
package bussinessLogic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import modelClasses.event.EventCode;
import modelClasses.exemption.Exemption;
import modelClasses.exemption.ExemptionType;

import utils.Utils;

import static bussinessLogic.ExemptionBL.ExemptionTransition.EXEMPTION_TRANSITION_ACTIVATE;
import static bussinessLogic.ExemptionBL.ExemptionTransition.EXEMPTION_TRANSITION_DEACTIVATE;
import static bussinessLogic.ExemptionBL.ExemptionTransition.EXEMPTION_TRANSITION_NONE;
import static bussinessLogic.ExemptionBL.ExemptionTransition.EXEMPTION_TRANSITION_SWITCH;
import static modelClasses.event.EventCode.EXEMPTION_CLEAR;
import static modelClasses.exemption.ExemptionType.AGRICULTURAL_EXEMPTION;
import static modelClasses.exemption.ExemptionType.ASPHALT_SHORT_HAUL_EXEMPTION;
import static modelClasses.exemption.ExemptionType.CDL_SHORT_HAUL_EXEMPTION;
import static modelClasses.exemption.ExemptionType.CONSTRUCTION_EXEMPTION;
import static modelClasses.exemption.ExemptionType.CUSTOM_REASON_EXEMPTION;
import static modelClasses.exemption.ExemptionType.EMERGENCY_CONDITIONS_EXEMPTION;
import static modelClasses.exemption.ExemptionType.HOME_TERMINAL_EXEMPTION;
import static modelClasses.exemption.ExemptionType.NO_COMMERCIAL_MOTOR_EXEMPTION;
import static modelClasses.exemption.ExemptionType.ONTARIO_EXEMPTION_BUSES;
import static modelClasses.exemption.ExemptionType.ONTARIO_EXEMPTION_CRANE;
import static modelClasses.exemption.ExemptionType.ONTARIO_EXEMPTION_EMERGENCY;
import static modelClasses.exemption.ExemptionType.ONTARIO_EXEMPTION_FARM;
import static modelClasses.exemption.ExemptionType.ONTARIO_EXEMPTION_INSPECTION;
import static modelClasses.exemption.ExemptionType.SALE_PERSON_EXEMPTION;
import static modelClasses.exemption.ExemptionType.STATE_EMERGENCY_EXEMPTION;
import static modelClasses.exemption.ExemptionType.UTILITY_SERVICE_EXEMPTION;

public class ExemptionBL {
    /**
     * Context must be non-null because every entry resolves its strings through it. The list order
     * is the insertion order below.
     */
    public static List<Exemption> getExemptionList(Context context, int jurisdictionId){
        List<Exemption> exemptionList = new ArrayList<>();

        if(Utils.isOntarioCanada(jurisdictionId)) {
            // The Ontario branch adds five entries, so the list returned for Ontario has six.
            exemptionList.add(new Exemption(ONTARIO_EXEMPTION_FARM.getExemptionId(), context.getString(ONTARIO_EXEMPTION_FARM.getShortName()), context.getString(ONTARIO_EXEMPTION_FARM.getDescription())));
            exemptionList.add(new Exemption(ONTARIO_EXEMPTION_EMERGENCY.getExemptionId(), context.getString(ONTARIO_EXEMPTION_EMERGENCY.getShortName()), context.getString(ONTARIO_EXEMPTION_EMERGENCY.getDescription())));
            exemptionList.add(new Exemption(ONTARIO_EXEMPTION_INSPECTION.getExemptionId(), context.getString(ONTARIO_EXEMPTION_INSPECTION.getShortName()), context.getString(ONTARIO_EXEMPTION_INSPECTION.getDescription())));
            exemptionList.add(new Exemption(ONTARIO_EXEMPTION_BUSES.getExemptionId(), context.getString(ONTARIO_EXEMPTION_BUSES.getShortName()), context.getString(ONTARIO_EXEMPTION_BUSES.getDescription())));
            exemptionList.add(new Exemption(ONTARIO_EXEMPTION_CRANE.getExemptionId(), context.getString(ONTARIO_EXEMPTION_CRANE.getShortName()), context.getString(ONTARIO_EXEMPTION_CRANE.getDescription())));
        } else {
            // The general branch adds ten entries, so the list returned for any other jurisdiction
            // has eleven.
            exemptionList.add(new Exemption(AGRICULTURAL_EXEMPTION.getExemptionId(), context.getString(AGRICULTURAL_EXEMPTION.getShortName()), context.getString(AGRICULTURAL_EXEMPTION.getDescription())));
            exemptionList.add(new Exemption(SALE_PERSON_EXEMPTION.getExemptionId(), context.getString(SALE_PERSON_EXEMPTION.getShortName()), context.getString(SALE_PERSON_EXEMPTION.getDescription())));
            exemptionList.add(new Exemption(EMERGENCY_CONDITIONS_EXEMPTION.getExemptionId(), context.getString(EMERGENCY_CONDITIONS_EXEMPTION.getShortName()), context.getString(EMERGENCY_CONDITIONS_EXEMPTION.getDescription())));
            exemptionList.add(new Exemption(CONSTRUCTION_EXEMPTION.getExemptionId(), context.getString(CONSTRUCTION_EXEMPTION.getShortName()), context.getString(CONSTRUCTION_EXEMPTION.getDescription())));
            exemptionList.add(new Exemption(NO_COMMERCIAL_MOTOR_EXEMPTION.getExemptionId(), context.getString(NO_COMMERCIAL_MOTOR_EXEMPTION.getShortName()), context.getString(NO_COMMERCIAL_MOTOR_EXEMPTION.getDescription())));

            exemptionList.add(new Exemption(CDL_SHORT_HAUL_EXEMPTION.getExemptionId(), context.getString(CDL_SHORT_HAUL_EXEMPTION.getShortName()), context.getString(CDL_SHORT_HAUL_EXEMPTION.getDescription())));
            exemptionList.add(new Exemption(ASPHALT_SHORT_HAUL_EXEMPTION.getExemptionId(), context.getString(ASPHALT_SHORT_HAUL_EXEMPTION.getShortName()), context.getString(ASPHALT_SHORT_HAUL_EXEMPTION.getDescription())));
            exemptionList.add(new Exemption(STATE_EMERGENCY_EXEMPTION.getExemptionId(), context.getString(STATE_EMERGENCY_EXEMPTION.getShortName()), context.getString(STATE_EMERGENCY_EXEMPTION.getDescription())));
            exemptionList.add(new Exemption(UTILITY_SERVICE_EXEMPTION.getExemptionId(), context.getString(UTILITY_SERVICE_EXEMPTION.getShortName()), context.getString(UTILITY_SERVICE_EXEMPTION.getDescription())));
            exemptionList.add(new Exemption(HOME_TERMINAL_EXEMPTION.getExemptionId(), context.getString(HOME_TERMINAL_EXEMPTION.getShortName()), context.getString(HOME_TERMINAL_EXEMPTION.getDescription())));
        }

        // The custom entry is added last in both branches and has an empty description, because
        // the driver supplies its text.
        exemptionList.add(new Exemption(CUSTOM_REASON_EXEMPTION.getExemptionId(), context.getString(CUSTOM_REASON_EXEMPTION.getShortName()), ""));

        return exemptionList;
    }

    /**
     * Checks run in order, for example: old at the clear code and new above it gives ACTIVATE. Old
     * above the clear code and new at it gives DEACTIVATE. The same non-custom reason gives NONE
     * whatever the values. Two custom reasons give NONE only when the texts match, so "A" then "B"
     * gives SWITCH. Any other change, such as one reason replaced by another, gives SWITCH.
     * oldExemptionValue is dereferenced only when both reasons are the custom one, and it must
     * then be non-null.
     */
    public static ExemptionTransition getExemptionTransition(int oldExemptionReason, String oldExemptionValue, int newExemptionReason, String newExemptionValue){
        if(oldExemptionReason == EXEMPTION_CLEAR.getCode() && newExemptionReason > EXEMPTION_CLEAR.getCode())
            return EXEMPTION_TRANSITION_ACTIVATE;
        else if(oldExemptionReason > EXEMPTION_CLEAR.getCode() && newExemptionReason == EXEMPTION_CLEAR.getCode())
            return EXEMPTION_TRANSITION_DEACTIVATE;
        else if(oldExemptionReason == newExemptionReason && (oldExemptionReason != ExemptionType.CUSTOM_REASON_EXEMPTION.getExemptionId() || oldExemptionValue.equals(newExemptionValue)))
            return EXEMPTION_TRANSITION_NONE;
        else
            return EXEMPTION_TRANSITION_SWITCH;
    }

    /**
     * The four results of getExemptionTransition: no change, a start from clear, a return to
     * clear, or a move to a different reason or custom text.
     */
    public enum ExemptionTransition{
        EXEMPTION_TRANSITION_NONE,
        EXEMPTION_TRANSITION_ACTIVATE,
        EXEMPTION_TRANSITION_DEACTIVATE,
        EXEMPTION_TRANSITION_SWITCH
    }
}
