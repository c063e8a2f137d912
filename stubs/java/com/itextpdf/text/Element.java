// Stand-in for com.itextpdf.text.Element of iText (AGPL, not used here); its alignment constants
// are OpenPDF's com.lowagie.text.Element ones.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
