/*
 * Stand-in for the PT tracker vendor SDK's tracker description (com.pt.ws.TrackerInfo), which is
 * not served. Written from what ecm.processors.pt.PTSdkDriver reads.
 */
package com.pt.ws;

public class TrackerInfo {
    public static class VersionInfo {
        public final String text;

        public VersionInfo(String text) {
            this.text = text;
        }
    }

    public final String SN;
    public final String product;
    public final VersionInfo mvi;

    public TrackerInfo(String serialNumber, String product, String firmwareVersion) {
        this.SN = serialNumber;
        this.product = product;
        this.mvi = new VersionInfo(firmwareVersion);
    }
}
