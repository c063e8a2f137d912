package interfaces;

import modelClasses.responses.LoginTaskResponse;

/**
 * Result of the second step of the login.
 */
public interface IDelegateLoginContinueTaskControl {
    void onLoginContinue(LoginTaskResponse response);
}
