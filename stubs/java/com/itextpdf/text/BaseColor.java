// Stand-in for com.itextpdf.text.BaseColor of iText (AGPL, not used here); a thin layer over
// OpenPDF (com.lowagie.text), which takes java.awt.Color wherever iText takes a BaseColor.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {

    public static final BaseColor WHITE = new BaseColor(255, 255, 255);
    public static final BaseColor LIGHT_GRAY = new BaseColor(192, 192, 192);
    public static final BaseColor DARK_GRAY = new BaseColor(64, 64, 64);
    public static final BaseColor BLACK = new BaseColor(0, 0, 0);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }

    public BaseColor(int red, int green, int blue, int alpha) {
        super(red, green, blue, alpha);
    }
}
