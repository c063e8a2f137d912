// Stand-in for com.itextpdf.text.PageSize of iText (AGPL, not used here); its sizes (A4) are
// OpenPDF's com.lowagie.text.PageSize ones.
package com.itextpdf.text;

public class PageSize extends com.lowagie.text.PageSize {
}
