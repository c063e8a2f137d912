// Stand-in for com.itextpdf.text.Chunk of iText (AGPL, not used here); a thin layer over OpenPDF's
// com.lowagie.text.Chunk, whose NEWLINE the code uses.
package com.itextpdf.text;

public class Chunk extends com.lowagie.text.Chunk {
}
