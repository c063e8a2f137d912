/*
 * Lists five connection states; the enum carries no fields or behavior.
 */
package ble.io;

public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    ERROR,
    CONNECTING,
    UNKNOWN
}
