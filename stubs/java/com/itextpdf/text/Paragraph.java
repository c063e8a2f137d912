// Stand-in for com.itextpdf.text.Paragraph of iText (AGPL, not used here); a thin layer over
// OpenPDF's com.lowagie.text.Paragraph.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {

    public Paragraph() {
        super();
    }

    public Paragraph(String text) {
        super(text);
    }

    public Paragraph(String text, Font font) {
        super(text, font);
    }

    public Paragraph(com.lowagie.text.Chunk chunk) {
        super(chunk);
    }
}
