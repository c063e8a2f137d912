package interfaces;

import modelClasses.responses.ChangePasswordResponse;

/**
 * Result of a change password call.
 */
public interface IDelegateChangePassword {
    void onChangePasswordSuccess(ChangePasswordResponse changePasswordResponse);
    void onChangePasswordFailure(Throwable throwable);
}
