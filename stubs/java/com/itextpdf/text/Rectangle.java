// Stand-in for com.itextpdf.text.Rectangle of iText (AGPL, not used here); the code only reads its
// border constant, which is OpenPDF's com.lowagie.text.Rectangle one.
package com.itextpdf.text;

public class Rectangle {

    public static final int NO_BORDER = com.lowagie.text.Rectangle.NO_BORDER;
}
