package interfaces;

import modelClasses.responses.LoginSupportResponse;

/**
 * Result of a support login.
 */
public interface IDelegateLoginSupportTaskControl {
    void onLoginSupport(LoginSupportResponse response);
}
