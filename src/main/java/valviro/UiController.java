package valviro;

import android.content.Context;

import app.alarm.NotifyView;
import app.valviro.ValviRoSupervisor;

/**
 * What the supervision states ask of the lone worker's user interface: the notification flags,
 * the alarm and pre-alert display, the location warning, the error text and the step to the next
 * state. ValviRoNotifier implements it; ValviRoManager hands it to the states.
 */
public interface UiController {

    void showError(String errorMessage);

    void stopTone();

    void clearFlag(int mask);

    void addFlag(int mask);

    void showUi(Context ctx);

    NotifyView getView();

    void nextState();

    void requestOverlayPermission();

    void startAlarmTimer();

    void release();

    void startNoLocationNotification();

    void closeLockScreenAlert();

    void showNotification(int flags);

    void stopNoLocationNotification();

    void setAlarmState(boolean alarm, ValviRoSupervisor.PreAlert alertData);

    void onAlarm();

    boolean isSubItemCreated(String status, String appSW);

    void cancelAlarmTimer();

    void startLocalizationTone();

    void stopLocalizationTone();

    boolean isLocalizationPlaying();

    void showLifecheckRequired();

    void showTimeSelection();

    void clearUi();
}
