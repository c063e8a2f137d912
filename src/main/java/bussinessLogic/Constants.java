/*
 * Holds shared numeric constants: hour counts and second or minute conversions as doubles, plus
 * larger hour totals and a day count as ints.
 */
package bussinessLogic;

public class Constants {

    public static final double ONE_DAY_HOURS = 24;
    public static final double ONE_HOUR = 1;
    public static final double HALF_HOUR = 0.5;
    public static final double FOUR_HOURS = 4;
    public static final double TWO_HOURS = 2;
    public static final double TEN_HOURS = 10;
    public static final double TWENTY_HOURS = 20;
    public static final double SIXTEEN_HOURS = 16;
    public static final double EIGHT_HOURS = 8;
    /**
     * The product is computed in int arithmetic and widened on assignment, for example 30 * 60 =
     * 1800.0.
     */
    public static final double HALF_HOUR_SECONDS = 30 * 60;
    public static final double ONE_HOUR_SECONDS = 60 * 60;
    /**
     * 24 * 60 * 60 evaluates to 86400, well within int range before it is widened to 86400.0.
     */
    public static final double ONE_DAY_SECONDS = 24 * 60 * 60;
    public static final double ONE_HOUR_MINUTES = 60;
    public static final double ONE_MINUTE_SECONDS = 60;

    /**
     * These are ints, unlike the values above, so they fit integer comparisons without casts.
     */
    public static final int SIXTY_HOURS = 60;
    public static final int SEVENTY_HOURS = 70;
    public static final int EIGHTY_HOURS = 80;
    public static final int FOURTEEN_DAYS = 14;
}
