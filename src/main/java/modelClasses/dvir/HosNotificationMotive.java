package modelClasses.dvir;

/**
 * Why a HOS notification about inspections is raised; sent as the ordinal.
 */
public enum HosNotificationMotive {
    NO_DVIR_BEFORE_DRIVING
}
