/*
 * Runs when a result future completes for a ResolvableError. It clears BaseActivity's active flag,
 * then passes control to SettingFragment.authorizeThen with a ConfigCallback bound to this
 * callback. showErrorMessage is the follow-up step, and it navigates the activity to the
 * connection settings.
 */
package ch.welvemex.novaalert.ui;

import ch.welvemex.novaalert.R;
import app.media.ResultFuture;

import ch.welvemex.novaalert.MobileClientApplication;

import ch.welvemex.novaalert.ui.setting.SettingFragment;

import connection.ResolvableError;

class ActionCallback implements ResultFuture.Callback {
    final BaseActivity activity;
    /**
     * ConfigCallback reads this field together with activity, to record the error before it
     * creates a child.
     */
    final ResolvableError error;
    ActionCallback(BaseActivity activity, ResolvableError error) {
        this.activity = activity;
        this.error = error;
    }
    @Override
    public void onResult(Object result) {
        BaseActivity.setActive(false);
        // Once authorized (or when no password is asked), showErrorMessage opens the connection settings.
        SettingFragment.authorizeThen(MobileClientApplication.getStartedInstance().getMessages(),
                MobileClientApplication.getStartedInstance().getAppSettings(), new ConfigCallback(this), this::showErrorMessage);
    }

    private void showErrorMessage() {
        BaseActivity.navigateTo(activity, R.id.action_connection_settings);
    }
}
