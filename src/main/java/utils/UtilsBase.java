/*
 * Empty abstract class in the utils package, declaring no members.
 */
package utils;

public abstract class UtilsBase {

}
