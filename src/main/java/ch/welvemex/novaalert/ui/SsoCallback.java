/*
 * Receives SsoHelper events on behalf of an SsoClickListener's activity and views. The error
 * message and the loading bar are changed through runnables posted to the activity's handler.
 * Saving a config runs applyConfig in the background through AsyncRunner, and only when the
 * activity has a configStore. A failure while applying is logged and never shown to the user.
 */
package ch.welvemex.novaalert.ui;

import android.view.View;
import android.widget.TextView;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.util.SsoHelper;

import app.diagnostics.AsyncRunner;

class SsoCallback implements SsoHelper.SsoListener {
    final SsoClickListener clickListener;
    SsoCallback(SsoClickListener clickListener) { this.clickListener = clickListener; }

    @Override
    public void showError(String text) {
        BaseActivity.getHandler(clickListener.activity).post(() -> showSsoError(text));
    }

    private void showSsoError(String text) {
        clickListener.activity.showMessage(text, "Ok");
    }

    @Override
    public void saveConfig(byte[] bytes, String filename) {
        if (clickListener.activity.configStore != null) {
            // When the activity has no configStore, the downloaded bytes are dropped without any
            // log entry or message.
            AsyncRunner.runAsync("Apply ConfigURL from SSO", () -> applySsoConfig(bytes, filename));
        }
    }

    private void applySsoConfig(byte[] result, String filename) {
        try {
            BaseActivity.getLogger().info("SSO: Apply config file");
            clickListener.activity.configStore.applyConfig(result, filename, true);
        }
        catch (Throwable e) {
            BaseActivity.getLogger().error("Error applying config from url: " + e);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        BaseActivity.getHandler(clickListener.activity).post(() -> updateSsoStatus(clickListener.textView, clickListener.view, loading));
    }

    private static void updateSsoStatus(TextView ssoText, View ssoBar, boolean loading) {
        // The text is set to the fetch-config string in both cases; only the visibility of the bar
        // follows the loading flag.
        ssoText.setText(R.string.fetch_config);
        ssoBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
