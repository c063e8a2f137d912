package interfaces;

import modelClasses.responses.LoginTaskResponse;

/**
 * Result of a driver or co-driver login.
 */
public interface IDelegateLoginTaskControl {
    void onLogin(LoginTaskResponse response);
}
