/*
 * Callbacks reporting how a logout attempt ended, one method per outcome.
 */
package interfaces;

public interface IDelegateLogoutTaskController {
    void onLogoutFailure();
    void onLogout();
    void onCarrierEdit();
    void onAnotherDriverLogged();
    void onLogoutFailureByTransfers(int driverId);
}
