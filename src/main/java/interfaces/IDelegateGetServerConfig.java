package interfaces;

import modelClasses.responses.LoginServerConfigResponse;

/**
 * Result of asking the server for the ELD server configuration.
 */
public interface IDelegateGetServerConfig {
    void onGetServerConfigSuccess(LoginServerConfigResponse response);
    void onGetServerConfigFailure(Throwable throwable);
}
