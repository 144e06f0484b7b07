/*
 * Plays each resolved tone through the notifier and stores the returned Runnable as its pending
 * action, for runPendingAction or cancelAlarmTimer to run.
 */
package valviro;

import app.alert2.AlertComponents;

class ResultCallback implements AlertComponents.ToneCallback {
    final ValviRoNotifier notifier;

    ResultCallback(ValviRoNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onToneResolved(int resId, int duration) {
        ValviRoNotifier.setPendingAction(notifier, notifier.playSoundAndVibrate(resId, false));
    }
}
