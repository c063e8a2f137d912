/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.communication.ftdi;

/**
 * The ST device's micro-USB USB link. Like FullUsbConnection, no ST device is attached here, so it
 * never reports one connected and StConnection reports a connection failure.
 */
public class MicroUsbConnection extends FullUsbConnection {
}
