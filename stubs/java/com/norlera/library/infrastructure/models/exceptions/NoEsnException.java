/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.models.exceptions;

public class NoEsnException extends Exception {
    public NoEsnException() {
        super("The device reported no ESN");
    }
}
