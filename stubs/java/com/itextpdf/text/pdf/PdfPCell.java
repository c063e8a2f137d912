// Stand-in for com.itextpdf.text.pdf.PdfPCell of iText (AGPL, not used here); a thin layer over
// OpenPDF's com.lowagie.text.pdf.PdfPCell.
package com.itextpdf.text.pdf;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

    public PdfPCell() {
        super();
    }

    public PdfPCell(com.lowagie.text.Phrase phrase) {
        super(phrase);
    }

    public PdfPCell(com.lowagie.text.Image image) {
        super(image);
    }

    public PdfPCell(com.lowagie.text.pdf.PdfPTable table) {
        super(table);
    }
}
