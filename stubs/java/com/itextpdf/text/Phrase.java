// Stand-in for com.itextpdf.text.Phrase of iText (AGPL, not used here); a thin layer over OpenPDF's
// com.lowagie.text.Phrase.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {

    public Phrase(String text) {
        super(text);
    }

    public Phrase(String text, Font font) {
        super(text, font);
    }
}
