package utilsGraph;

import java.util.Locale;

/**
 * Formats an amount of hours as "HH:mm", e.g. 1.5 gives "01:30" and 70 gives "70:00".
 */
public class TimeFormatter {

    public String getFormattedValue(float value) {
        // Rounded to whole minutes; a negative amount shows as 00:00.
        long minutes = Math.max(0, Math.round(value * 60.0));
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
