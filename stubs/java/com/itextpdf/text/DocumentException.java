// Stand-in for com.itextpdf.text.DocumentException of iText (AGPL, not used here); a thin layer
// over OpenPDF's com.lowagie.text.DocumentException (unchecked there, so here too).
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(Exception cause) {
        super(cause);
    }
}
