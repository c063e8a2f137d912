/*
 * Holds one diagnostic trouble code and its occurrence count, and for J1939 codes splits the hex
 * code string into an SPN (the first five hex digits) and an FMI (the rest).
 */
package com.raven.ravensdk;

import com.raven.ravensdk.util.Logger;

public class RavenDTC {
    private final Logger logger = Logger.getInstance();

    private final String code;
    private final int count;
    private final boolean j1939;

    public RavenDTC(String code, int count, boolean isJ1939) {
        this.code = code;
        this.count = count;
        this.j1939 = isJ1939;
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    /**
     * Example: code "0006E03" gives FMI 0x03 = 3; a code of five or fewer characters, non-hex text
     * or a non-J1939 code gives -1.
     */
    public int getFMI() {
        if (j1939) {
            try {
                return Integer.parseUnsignedInt(code.substring(5), 16);
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                logger.e("RavenDTC", "error processing code into fmi: " + code);
            }
        }
        return -1;
    }

    public int getSPN() {
        if (j1939) {
            try {
                // For "0006E03" the first five digits "0006E" give SPN 110; a code shorter than
                // five characters or a non-J1939 code gives -1.
                return Integer.parseUnsignedInt(code.substring(0, 5), 16);
            } catch (IndexOutOfBoundsException e) {
                logger.e("RavenDTC", "error processing code into fmi: " + code);
            }
        }
        return -1;
    }

    public boolean isJ1939() {
        return j1939;
    }
}
