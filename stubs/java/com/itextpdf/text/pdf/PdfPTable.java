// Stand-in for com.itextpdf.text.pdf.PdfPTable of iText (AGPL, not used here); a thin layer over
// OpenPDF's com.lowagie.text.pdf.PdfPTable.
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {

    public PdfPTable(int numColumns) {
        super(numColumns);
    }
}
