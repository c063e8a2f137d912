package modelClasses.event;

/**
 * The duty statuses the home-screen widget offers; name() is the intent action.
 */
public enum EventTypeWidget {
    OFF,
    SB,
    D,
    ON,
    PU,
    YM,
    PS
}
