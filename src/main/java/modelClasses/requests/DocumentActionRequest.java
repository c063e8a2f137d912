/*
 * Carries one document action to the server and back. The caller sets the action, the document,
 * the ids and the list position, and the result code and any downloaded image bytes are stored on
 * the same object. The boxed fields start at 0, not null, while document and image stay null until
 * set.
 */
package modelClasses.requests;

import java.io.Serializable;

import modelClasses.document.Document;

/**
 * A delete (action 1) or download (action 2) of one document, with the server's result.
 */
public class DocumentActionRequest implements Serializable {

    private Integer action = 0;

    private Document document;

    private Integer hosDocumentId = 0;

    private Integer hosDriverId = 0;

    /**
     * Stored by reference, not copied, so later changes to the array show through the getter.
     */
    private byte[] image;

    /**
     * Position of the document in the caller's list; nothing here checks it against any range.
     */
    private int indexSelected;

    private Integer responseCode = 0;

    public Integer getAction() {
        return action;
    }

    public Document getDocument() {
        return document;
    }

    public Integer getHosDocumentId() {
        return hosDocumentId;
    }

    public Integer getHosDriverId() {
        return hosDriverId;
    }

    public byte[] getImage() {
        return image;
    }

    public int getIndexSelected() {
        return indexSelected;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public void setHosDocumentId(Integer hosDocumentId) {
        this.hosDocumentId = hosDocumentId;
    }

    public void setHosDriverId(Integer hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setIndexSelected(int indexSelected) {
        this.indexSelected = indexSelected;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }
}
