/*
 * On each click it creates the activity's SsoHelper if none is stored yet, through BaseActivity's
 * getter and setter. It then initializes that helper with the activity, a fixed int and a new
 * SsoCallback bound to this listener, so the callbacks update this listener's text and bar.
 */
package ch.welvemex.novaalert.ui;

import android.view.View;
import android.widget.TextView;

import ch.welvemex.novaalert.ui.util.SsoHelper;

class SsoClickListener implements View.OnClickListener {
    final BaseActivity activity;
    final TextView textView;
    final View view;
    SsoClickListener(BaseActivity activity, TextView ssoText, View ssoBar) {
        this.activity = activity;
        this.textView = ssoText;
        this.view = ssoBar;
    }

    @Override
    public void onClick(View view) {
        // The helper is created only once per activity. Later clicks reuse it, but each click
        // calls initialize again with a fresh callback.
        if (BaseActivity.getSsoHelper(activity) == null) {
            BaseActivity.setSsoHelper(activity, new SsoHelper());
        }
        SsoHelper ssoHelper = BaseActivity.getSsoHelper(activity);
        ssoHelper.initialize(activity, 2131820545, new SsoCallback(this));
    }
}
