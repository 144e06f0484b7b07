/*
 * Shows one incoming alert on the watch, built from the JSON string passed in
 * EXTRA_INCOMING_ALERT, and lets the user answer it by holding a circular button for one second.
 * An alert that needs a response gets accept and reject buttons; any other alert gets a single
 * acknowledge button. An alert that has already timed out or been answered goes straight to the
 * ended view. A completed hold leads to answerAlert, which either hands off to PinActivity or
 * sends the answer to the phone and closes on success. While a live alert is open, an
 * alertAnswered message for the same server GUID switches the screen to the ended view.
 */
package ch.welvemex.novaalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import androidx.wear.activity.ConfirmationActivity;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.wear.widget.CircularProgressLayout;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.IncommingAlert;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class IncomingAlertNotificationActivity extends Activity {

    public static final String EXTRA_INCOMING_ALERT = "incoming_alert";
    /**
     * Required hold time in milliseconds; it is also set as the total time of each button's
     * progress timer.
     */
    private static final long BUTTON_PRESS_DURATION = 1000;
    /**
     * Time of the most recent touch down, used on release to measure how long the button was held.
     */
    private long actionDownLastPressed;
    private MessageClient.OnMessageReceivedListener messageReceivedListener;
    private CircularProgressLayout mCircularProgress_Positive;
    private CircularProgressLayout mCircularProgress_Negative;
    private CircularProgressLayout mCircularProgress_Ok;
    private LinearLayout timeoutText;
    private LinearLayout answeredText;
    WatchCommunication.IncommingAlertNotification incomingAlertNotification;
    /**
     * Time the hold hint toast last appeared; it limits the hint to one every 2000 ms.
     */
    private long toastLastShown;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incoming_alert_activity);


        Bundle params = getIntent().getExtras();
        // Without extras there is no alert JSON to show, so the activity closes immediately.
        if (params == null){
            finish();
            return;
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        String alertJson = params.getString(EXTRA_INCOMING_ALERT);
        // IncommingAlertNotification is an inner class, so it is created through a new
        // WatchCommunication instance.
        incomingAlertNotification = new WatchCommunication().new IncommingAlertNotification(alertJson);

        mCircularProgress_Positive = (CircularProgressLayout) findViewById(R.id.positive_circular_progress);
        mCircularProgress_Negative = (CircularProgressLayout) findViewById(R.id.negative_circular_progress);
        mCircularProgress_Ok = (CircularProgressLayout) findViewById(R.id.ok_circular_progress);
        TextView subjectText = (TextView) findViewById(R.id.subject_text);
        TextView messageText = (TextView) findViewById(R.id.message_text);
        timeoutText = (LinearLayout) findViewById(R.id.timeout_text);
        answeredText = (LinearLayout) findViewById(R.id.already_answered_text);
        ImageView alertIcon = (ImageView) findViewById(R.id.alert_icon);

        subjectText.setText(incomingAlertNotification.getSubject());
        messageText.setText(incomingAlertNotification.getMessage());
        alertIcon.setBackgroundColor(ColorUtil.parse(incomingAlertNotification.getColor()));
        alertIcon.setImageResource(AlertIconHelper.getAlertIcon(incomingAlertNotification.getImageID(), true));

        // A timed-out alert shows the timeout text, and an answered alert shows the answered text
        // and closes itself later; neither gets answer buttons or a message listener.
        if (incomingAlertNotification.isTimedOut() || incomingAlertNotification.isAlreadyAnswered()) {
            alertEnded(incomingAlertNotification.isTimedOut());
        } else {
            if (incomingAlertNotification.isResponseRequired()) {
                mCircularProgress_Ok.setVisibility(View.GONE);
                mCircularProgress_Positive.setVisibility(View.VISIBLE);
                mCircularProgress_Negative.setVisibility(View.VISIBLE);
                // The timer only finishes when the button was held for the full
                // BUTTON_PRESS_DURATION set on touch down; it is stopped before the answer is
                // handled.
                mCircularProgress_Positive.setOnTimerFinishedListener(new CircularProgressLayout.OnTimerFinishedListener() {
                    @Override
                    public void onTimerFinished(CircularProgressLayout circularProgressLayout) {
                        mCircularProgress_Positive.stopTimer();
                        answerAlert(AlertReaction.ACCEPTED);
                    }
                });
                addCircularTouchListener(mCircularProgress_Positive);
                mCircularProgress_Negative.setOnTimerFinishedListener(new CircularProgressLayout.OnTimerFinishedListener() {
                    @Override
                    public void onTimerFinished(CircularProgressLayout circularProgressLayout) {
                        mCircularProgress_Negative.stopTimer();
                        answerAlert(AlertReaction.REJECTED);
                    }
                });
                addCircularTouchListener(mCircularProgress_Negative);
            } else {
                mCircularProgress_Negative.setVisibility(View.GONE);
                mCircularProgress_Positive.setVisibility(View.GONE);
                mCircularProgress_Ok.setVisibility(View.VISIBLE);
                mCircularProgress_Ok.setOnTimerFinishedListener(new CircularProgressLayout.OnTimerFinishedListener() {
                    @Override
                    public void onTimerFinished(CircularProgressLayout circularProgressLayout) {
                        mCircularProgress_Ok.stopTimer();
                        answerAlert(AlertReaction.USER_NOTICED);
                    }
                });
                addCircularTouchListener(mCircularProgress_Ok);
            }

            // The listener is registered only for live alerts, and onDestroy removes it when it is
            // set.
            messageReceivedListener = new MessageClient.OnMessageReceivedListener() {
                @Override
                public void onMessageReceived(MessageEvent messageEvent) {
                    String path = WatchCommunication.getKeyFromPath(messageEvent.getPath());
                    switch (path) {
                        case "alertAnswered":
                            try {
                                String msg = new String(messageEvent.getData(), "UTF-8");

                                Pair<String, String> alertAnswered = WatchCommunication.getAlertAnsweredFromMsg(msg);
                                // The first part of the message is compared with this alert's
                                // server GUID, so answers to other alerts are ignored.
                                if (alertAnswered.first.equals(incomingAlertNotification.getServerGUID())) {
                                    // alertEnded changes views, so the call is posted to the UI
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            alertEnded(false);
                                        }
                                    });
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            break;
                        default:
                    }
                }
            };
            Wearable.getMessageClient(getApplicationContext()).addListener(messageReceivedListener);
        }

    }


    /**
     * Turns a touch into a timed hold: touch down starts the circular timer, and release stops it.
     * Only a timer that runs to the end triggers the listener set in onCreate.
     */
    private void addCircularTouchListener(final CircularProgressLayout circularLayout) {
        circularLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        circularLayout.stopTimer();
                        // Example: a release 400 ms after touch down gives 400, which is below
                        // 1000, so the hint may show; a full 1000 ms hold has already fired the
                        // timer before release.
                        long pressureLastedFor = Timing.currentMilliseconds() - actionDownLastPressed;
                        // The vibration and toast appear only if more than 2000 ms have passed
                        // since the last toast, so rapid taps do not stack hints.
                        if (Timing.currentMilliseconds() - toastLastShown > 2000 && pressureLastedFor < BUTTON_PRESS_DURATION) {
                            try {
                                vibrator.vibrate(100);
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                            Toast.makeText(IncomingAlertNotificationActivity.this, R.string.hold_button_to_answer, Toast.LENGTH_SHORT).show();
                            toastLastShown = Timing.currentMilliseconds();
                        }
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        // Each press restarts the timer from the full duration, so progress from
                        // an earlier short press does not carry over.
                        circularLayout.setTotalTime(BUTTON_PRESS_DURATION);
                        circularLayout.startTimer();
                        actionDownLastPressed = Timing.currentMilliseconds();
                        return true;
                    default:
                        // Other actions are not consumed and fall through to default handling.
                        return false;
                }
            }
        });
    }

    /**
     * Replaces the answer buttons with the ended state and turns the Ok button into a close
     * button. Only the answered case also closes by itself.
     */
    private void alertEnded(boolean timedOut) {
        mCircularProgress_Positive.setVisibility(View.GONE);
        mCircularProgress_Negative.setVisibility(View.GONE);
        if (timedOut)
            timeoutText.setVisibility(View.VISIBLE);
        else {
            answeredText.setVisibility(View.VISIBLE);

            // Close the window automatically after 5 seconds
            Timer autoClose = new Timer();
            // The TimerTask calls finish from the timer's own thread after 5000 ms.
            autoClose.schedule(new TimerTask() {
                @Override
                public void run() {
                    finish();
                }
            }, 5000);
        }
        // The Ok button is shown in both cases, so the user can always close the screen manually.
        mCircularProgress_Ok.setVisibility(View.VISIBLE);
        mCircularProgress_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageReceivedListener != null) {
            Wearable.getMessageClient(getApplicationContext()).removeListener(messageReceivedListener);
        }
    }

    /**
     * Chooses between the PIN screen and sending directly. ACCEPTED needs a PIN under ALWAYS_PIN
     * or POSITIVE_ONLY, REJECTED under ALWAYS_PIN or NEGATIVE_ONLY, and USER_NOTICED never needs
     * one.
     */
    private void answerAlert(AlertReaction reaction) {
        switch (reaction) {
            case ACCEPTED:
                if (incomingAlertNotification.getPinMode() == IncommingAlert.PINMode.ALWAYS_PIN
                        || incomingAlertNotification.getPinMode() == IncommingAlert.PINMode.POSITIVE_ONLY) {
                    openPinActivityAndClose(reaction);
                } else {
                    sendAnswerAndClose(reaction);
                }
                break;
            case REJECTED:
                if (incomingAlertNotification.getPinMode() == IncommingAlert.PINMode.ALWAYS_PIN
                        || incomingAlertNotification.getPinMode() == IncommingAlert.PINMode.NEGATIVE_ONLY) {
                    openPinActivityAndClose(reaction);
                } else {
                    sendAnswerAndClose(reaction);
                }
                break;
            case USER_NOTICED:
                sendAnswerAndClose(reaction);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the server GUID, the PIN and the reaction name to PinActivity in one message, starts
     * it in a cleared task, and closes this screen.
     */
    private void openPinActivityAndClose(AlertReaction reaction) {
        Intent pinActivity = new Intent(getApplicationContext(), PinActivity.class);
        pinActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pinActivity.putExtra("message", WatchCommunication.createPinRequiredMsg(incomingAlertNotification.getServerGUID(), incomingAlertNotification.getPIN(), reaction.name()));
        getApplicationContext().startActivity(pinActivity);
        finish();
    }

    /**
     * The object returned by sendMessageToPhone takes FutureAction callbacks. On success the
     * screen closes; on failure it stays open and a failure confirmation is shown.
     */
    private void sendAnswerAndClose(AlertReaction reaction) {
        WearCommunication.sendMessageToPhone(
                "answerAlert",
                WatchCommunication.createAnswerAlertMsg(incomingAlertNotification.getServerGUID(), reaction),
                getApplicationContext())
                .onSuccess(new FutureAction.SuccessCallback() {
                    @Override
                    public void run(Object o) {
                        finish();
                    }
                })
                .onFailure(new Runnable() {
                    @Override
                    public void run() {
                        sendingAnswerFailed();
                    }
                });
    }

    /**
     * The alert screen is not finished here, so after the confirmation the user can hold a button
     * again to retry.
     */
    private void sendingAnswerFailed() {
        Intent intent = new Intent(getApplicationContext(), ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.FAILURE_ANIMATION);
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getApplication().getString(R.string.no_connection));
        startActivity(intent);
    }
}
