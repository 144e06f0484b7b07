/*
 * Creates a child for an ActionCallback. It first records the callback's error on the activity
 * through BaseActivity.setError, then returns the activity's createChild future for the given URL,
 * key and credentials.
 */
package ch.welvemex.novaalert.ui;

import app.alarm.ChildFactory;

import app.media.ResultFuture;

class ConfigCallback implements ChildFactory {
    final ActionCallback actionCallback;

    ConfigCallback(ActionCallback callback) { this.actionCallback = callback; }
    @Override
    public ResultFuture createChild(String url, String apiKey, String userName, String password) {
        BaseActivity.setError(actionCallback.activity, actionCallback.error);
        return actionCallback.activity.createChild(url, apiKey, userName, password);
    }
}
