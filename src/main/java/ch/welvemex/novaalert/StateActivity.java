/*
 * Shows a full-screen status text with an optional progress spinner, and can close itself either
 * at once or after a delay. Callers use the static showStateView variants, which pack title,
 * ongoing, end and timeout into intent extras. updateText reads those extras both on create and
 * when a running instance receives a new intent.
 */
package ch.welvemex.novaalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class StateActivity extends Activity {
    public static String EXTRA_ONGOING = "Ongoing";
    public static String EXTRA_TITLE = "Title";
    public static String EXTRA_END = "End";
    public static String EXTRA_END_TIMEOUT = "EndTimeout";

    private ProgressBar progressBarView;

    private TextView statusTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state);

        statusTextView = (TextView) findViewById(R.id.state_text);
        progressBarView = (ProgressBar) findViewById(R.id.progress_bar);

        updateText(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Update text with new intent
        updateText(intent);
    }

    private void updateText(Intent intent) {
        final Bundle extras = intent.getExtras();
        // An intent without extras leaves the screen exactly as it is.
        if (extras == null) {
            return;
        }

        final String title = extras.getString(EXTRA_TITLE);
        // Missing extras read as false and 0, so a bare intent neither shows the spinner nor ends
        // the activity.
        final boolean ongoing = extras.getBoolean(EXTRA_ONGOING);
        final boolean end = extras.getBoolean(EXTRA_END);
        final int endTimeout = extras.getInt(EXTRA_END_TIMEOUT);

        Log.d("NA_SOS", "State changed Text: " + title + " Ongoing: " + ongoing + " End: " + end + " Timeout: " + endTimeout);

        if (statusTextView != null) {
            statusTextView.setText(title);
        }
        if (progressBarView != null) {
            progressBarView.setVisibility(ongoing ? View.VISIBLE : View.GONE);
        }

        if (end) {
            // The Timer calls finish on its own background thread after endTimeout milliseconds;
            // with 0 or less the activity finishes at once.
            if (endTimeout > 0) {
                Timer endActivityTimer = new Timer();
                endActivityTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, endTimeout);

            } else {
                finish();
            }

        }
    }

    public static void End(final Context context) {
        // Empty title and end with timeout 0, so the screen closes right away.
        showStateView(context, "", false, true, 0);
    }

    public static void showStateViewAndEnd(final Context context, final String title) {
        // Shows the title for 3000 ms, then closes.
        showStateView(context, title, false, true, 3000);
    }


    public static void showStateView(final Context context, final String title, final boolean ongoing) {
            showStateView(context, title, ongoing, false, 0);
    }

    private static void showStateView(final Context context, final String title, final boolean ongoing, final boolean end, final int endTimeout) {
        final Intent i = new Intent(context, StateActivity.class);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_ONGOING, ongoing);
        i.putExtra(EXTRA_END, end);
        i.putExtra(EXTRA_END_TIMEOUT, endTimeout);
        // NEW_TASK lets callers start it from an application context, as PinActivity does;
        // CLEAR_TOP removes activities above an existing instance in its task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
