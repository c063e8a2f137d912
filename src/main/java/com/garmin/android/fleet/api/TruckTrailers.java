/*
 * Lists the trailer setups, each with its trailer count, and stores B-double as -1 rather than a
 * real count. valueOf(int) turns a count from 0 to 9 into its constant, and getNumberOfTrailers
 * turns a constant back into its count, so the two round-trip for every value except B-double.
 */
package com.garmin.android.fleet.api;

public enum TruckTrailers {
    /**
     * The -1 keeps B-double apart from every real count for callers that read the number.
     */
    TRAILERS_B_DOUBLE   (-1),
    TRAILERS_NONE       ( 0),
    TRAILERS_ONE        ( 1),
    TRAILERS_TWO        ( 2),
    TRAILERS_THREE      ( 3),
    TRAILERS_FOUR       ( 4),
    TRAILERS_FIVE       ( 5),
    TRAILERS_SIX        ( 6),
    TRAILERS_SEVEN      ( 7),
    TRAILERS_EIGHT      ( 8),
    TRAILERS_NINE       ( 9);

    public static TruckTrailers valueOf(int integerValue) {
        TruckTrailers truckTrailer = null;

        // Only 0 through 9 match, so -1 never yields B-double, and other values such as 10 fall to
        // default and return null.
        switch (integerValue) {
            case 0:
                truckTrailer = TRAILERS_NONE;
                break;
            case 1:
                truckTrailer = TRAILERS_ONE;
                break;
            case 2:
                truckTrailer = TRAILERS_TWO;
                break;
            case 3:
                truckTrailer = TRAILERS_THREE;
                break;
            case 4:
                truckTrailer = TRAILERS_FOUR;
                break;
            case 5:
                truckTrailer = TRAILERS_FIVE;
                break;
            case 6:
                truckTrailer = TRAILERS_SIX;
                break;
            case 7:
                truckTrailer = TRAILERS_SEVEN;
                break;
            case 8:
                truckTrailer = TRAILERS_EIGHT;
                break;
            case 9:
                truckTrailer = TRAILERS_NINE;
                break;
            default:
                break;
        }

        return truckTrailer;
    }

    private final int numberOfTrailers;

    private TruckTrailers(int numberOfTrailers) {
        this.numberOfTrailers = numberOfTrailers;
    }

    /**
     * @return the numberOfTrailers (-1 for B-Double)
     */
    public int getNumberOfTrailers() {
        return numberOfTrailers;
    }
}
