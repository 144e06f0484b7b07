/*
 * Declares the actions the alarm screen offers to its parts: starting, cancelling, confirming and
 * ending alarms, reading the manual location, showing a message, reloading and wiring the panic
 * button, on top of the reconnect contract it extends.
 */
package ch.welvemex.novaalert.ui.valviro;

import android.view.View;

import ch.welvemex.mobile.controller.IBackgroundService;

public interface IValviroActivity extends IBackgroundService.UserAwareReconnectable {

    void startValviro();

    void cancelActionValviro();

    void cancelPreAlert();

    void confirmTechnicalProblemValviro();

    void endAlertValviro();

    void skippValviroSelfcheck();

    String getCurrentManualLocation();

    void onMuteLocalizationTone();

    void showShortMessage(String text);

    void resetAlertValviRo();

    void reloadFragment();

    void setupPanicButton(Boolean withPermission, View view);
}
