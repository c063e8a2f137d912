/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.communication.web;

import com.norlera.library.infrastructure.models.DeviceInfo;
import com.norlera.library.infrastructure.models.UpdateCheckRequest;
import com.norlera.library.infrastructure.models.UpdateCheckResponse;

import java.io.IOException;

import okhttp3.Response;

/**
 * The device maker's update web service, which is not here: no check gets an answer and nothing
 * can be downloaded or reported.
 */
public class ScutiWebProvider implements IWebProvider {
    private final int environment;

    public ScutiWebProvider(int environment) {
        this.environment = environment;
    }

    public UpdateCheckResponse checkForUpdate(UpdateCheckRequest request) {
        return null;
    }

    @Override
    public byte[] downloadUpdateFile(String url) throws IOException {
        throw new IOException("No update service");
    }

    @Override
    public Response sendUpdateResult(int updateResult, DeviceInfo deviceInfo, String message) throws IOException {
        throw new IOException("No update service");
    }
}
