package modelClasses.document;

/**
 * Where a document's picture came from; stored as the ordinal.
 */
public enum DocOrigin {
    UNKNOWN,
    CAMERA,
    DIRECTORY
}
