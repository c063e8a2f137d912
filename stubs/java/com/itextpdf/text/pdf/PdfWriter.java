// Stand-in for com.itextpdf.text.pdf.PdfWriter of iText (AGPL, not used here); it hands the
// document and stream to OpenPDF's com.lowagie.text.pdf.PdfWriter, which writes the PDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfWriter {

    public static com.lowagie.text.pdf.PdfWriter getInstance(Document document, OutputStream os) {
        return com.lowagie.text.pdf.PdfWriter.getInstance(document, os);
    }
}
