/*
 * Receives the end screen's events on top of the device listener: confirmations, PIN verification
 * and a missing timer. showError displays messages for the fragment.
 */
package valviro.ui;

import connection.DeviceCallbacks;

public interface ValviroEndPresenter extends DeviceCallbacks.Listener {

    void onEndConfirmed();

    void onResetConfirmed();

    void onResetRequested();

    void onPinRequested();

    void onPinVerified();

    void onTimeoutReached();

    void onLockoutStarted();

    void onAlertStarted();

    void onAlertCleared();

    /**
     * The fragment's state is missing.
     */
    void onMissingState();

    String getEnteredPin();

    void showError(String errorMessage);
}
