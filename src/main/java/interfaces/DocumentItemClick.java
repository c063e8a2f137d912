package interfaces;

import modelClasses.document.Document;

/**
 * Taps on a document in a document list.
 */
public interface DocumentItemClick {
    void OnClickItem(Document document);
    void OnClickItemDownload(Document document);
}
