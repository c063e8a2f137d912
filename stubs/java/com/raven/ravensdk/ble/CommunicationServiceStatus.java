/*
 * Stand-in for part of the Raven device SDK (com.raven.ravensdk), whose other parts the project
 * holds. Written from what those parts and ecm.processors.raven.RavenSdkDriver call.
 */
package com.raven.ravensdk.ble;

/**
 * The states of the link to the Raven device that BleManager reports.
 */
public enum CommunicationServiceStatus {
    Disconnected, PreconditionFailed, Scanning, ScanFailed, Connecting, Connected, Reconnecting, ConnectionLost
}
