package modelClasses.dvir;

/**
 * Languages a DVIR report can be written in; name() is the locale code.
 */
public enum DVIRLanguage {
    en,
    fr,
    es
}
