// Stand-in for com.itextpdf.text.Document of iText (AGPL, not used here); a thin layer over
// OpenPDF's com.lowagie.text.Document.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    public Document(com.lowagie.text.Rectangle pageSize) {
        super(pageSize);
    }

    /**
     * OpenPDF's own DocumentException is handed on as this layer's, so the callers' catch blocks
     * see it.
     */
    @Override
    public boolean add(com.lowagie.text.Element element) throws DocumentException {
        try {
            return super.add(element);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
