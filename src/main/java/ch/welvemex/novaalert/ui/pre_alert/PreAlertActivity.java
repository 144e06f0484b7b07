/*
 * Shows the pre-alert screen for a background alert. It reads the alert type, timestamp and alert
 * number from the starting intent and picks the window title from the alert type. It then hosts a
 * PreAlertFragment that gets the same three values as arguments. Back presses are logged and
 * otherwise ignored.
 */
package ch.welvemex.novaalert.ui.pre_alert;

import android.content.Intent;
import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class PreAlertActivity extends BaseActivity {


    public PreAlertActivity() {
        super(R.layout.pre_alert_activity, -1, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent startIntent = getIntent();
        Bundle extras = startIntent.getExtras();
        // Must be the exact name of a BackgroundAlertType constant, because valueOf below throws
        // IllegalArgumentException for any other string.
        String alertType = extras.getString("ch.welvemex.background-alert-type");
        long timestamp = extras.getLong("ch.welvemex.pre-alert-timestamp");
        int alertNumber = extras.getInt("ch.welvemex.background-alert-num");
        // Default title, kept for any alert type that the switch has no case for.
        String messageKey = BaseMobileClientApplication.getBaseApplication().getMessages().getPreAlertTitle();


        // Differentiate title for every alert type
        switch(BackgroundAlertType.valueOf(alertType)) {
            case CORD:
                messageKey = BaseMobileClientApplication.getBaseApplication().getMessages().getCordAlert();
                break;
            case PANIC_BUTTON:
                messageKey = BaseMobileClientApplication.getBaseApplication().getMessages().getPanicAlert();
                break;
            case WATCH_EMERGENCY_BUTTON:
                messageKey = BaseMobileClientApplication.getBaseApplication().getMessages().getSmartWatchAlert();
                break;
            case LOSS:
                messageKey = BaseMobileClientApplication.getBaseApplication().getMessages().getLossAlert();
                break;
        }

        setTitle(messageKey);
        super.onCreate(savedInstanceState);


        // The fragment gets the intent values under the same keys, so it reads them exactly as
        // they arrived.
        Bundle arguments = new Bundle();
        arguments.putString("ch.welvemex.background-alert-type", alertType);
        arguments.putLong("ch.welvemex.pre-alert-timestamp", timestamp);
        arguments.putInt("ch.welvemex.background-alert-num", alertNumber);
        PreAlertFragment preAlertFragment = new PreAlertFragment();
        preAlertFragment.setArguments(arguments);

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // only on a fresh start avoids a second copy; in that case the fragment built above goes
        // unused.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pre_alert_activity_container, preAlertFragment)
                    .commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity stays open.
        UITrack.trackUserAction("PreAlert.onBackPressed");
        // block back button !
    }
}
