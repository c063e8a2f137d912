// Stand-in for com.itextpdf.text.Font of iText (AGPL, not used here); a thin layer over OpenPDF's
// com.lowagie.text.Font, whose style constants (NORMAL, BOLD) it inherits.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {

    /**
     * Font families by name, each mapped to OpenPDF's family number.
     */
    public enum FontFamily {
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN);

        private final int family;

        FontFamily(int family) {
            this.family = family;
        }
    }

    public Font(FontFamily family, float size, int style) {
        super(family.family, size, style);
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        super(family.family, size, style, color);
    }
}
