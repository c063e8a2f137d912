package modelClasses.export;

/**
 * The header of the unidentified-driver logbook report, with the same fields as LogbookHeader.
 */
public class LogbookHeaderUnidentified extends LogbookHeader {
}
