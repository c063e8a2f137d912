/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.communication.web;

import com.norlera.library.infrastructure.models.DeviceInfo;

import java.io.IOException;

import okhttp3.Response;

public interface IWebProvider {
    byte[] downloadUpdateFile(String url) throws IOException;

    Response sendUpdateResult(int updateResult, DeviceInfo deviceInfo, String message) throws IOException;
}
