// Stand-in for com.itextpdf.text.Image of iText (AGPL, not used here); a thin layer over OpenPDF's
// com.lowagie.text.Image: OpenPDF reads the picture and this class copies the image it made.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {

    /**
     * OpenPDF copies an image through this constructor (by reflection) when it puts it in a cell.
     */
    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    public static Image getInstance(byte[] imageBytes) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(imageBytes));
    }

    public static Image getInstance(String fileName) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(fileName));
    }
}
