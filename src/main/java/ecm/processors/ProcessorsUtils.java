package ecm.processors;

/**
 * Ranges the drivers use to accept a reading before passing it on. Odometer is in miles or
 * kilometers as each driver compares it, speed in mph, engine hours in hours.
 */
public class ProcessorsUtils {

    public static final double MIN_RPM = 0;
    public static final double MAX_RPM = 4000;

    public static final double MIN_ODOMETER = 1;
    public static final double MAX_ODOMETER = 10000000;

    public static final double MIN_SPEED = 0;
    public static final double MAX_SPEED = 120;

    public static final double MIN_ENGINE_HOURS = 1;
    public static final double MAX_ENGINE_HOURS = 100000;

    /**
     * A VIN is passed on only when it is longer than this.
     */
    public static final int MAX_VIN_LENGTH = 15;
}
