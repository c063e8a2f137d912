/*
 * Stand-in for part of the Raven device SDK (com.raven.ravensdk), whose other parts the project
 * holds. Written from what those parts and ecm.processors.raven.RavenSdkDriver call.
 */
package com.raven.ravensdk.ble.io;

import com.raven.ravensdk.ble.OutgoingDataHandler;

/**
 * Told when a message sent through CharacteristicChannelOut has been written.
 */
public interface CompletionListener extends OutgoingDataHandler.OutgoingDataListener {
}
