/*
 * Declares an empty abstract class with no members in this package.
 */
package no.nordicsemi.android.ble;

public abstract class j_2 {
}
