/*
 * Stand-in for part of the Raven device SDK (com.raven.ravensdk), whose other parts the project
 * holds. Written from what those parts and ecm.processors.raven.RavenSdkDriver call.
 */
package com.raven.ravensdk.ble;

public final class OutgoingDataHandler {
    private OutgoingDataHandler() {
    }

    /**
     * Told when a whole outgoing message has been written.
     */
    public interface OutgoingDataListener {
        void onComplete();
    }
}
