package modelClasses.document;

/**
 * What still has to be sent to the server for a document or receipt; stored as the ordinal
 * (DVIR reports use the same 0 new, 1 pending, 2 completed sequence).
 */
public enum DocUploadStatus {
    ADD_NEW_DOCUMENT,
    UPDATE_DOCUMENT,
    COMPLETED,
    UPDATE_DOCUMENT_WITHOUT_IMAGE
}
