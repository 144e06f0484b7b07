/*
 * Receives messages from the phone on the watch and drives the alert UI and vibration from them,
 * dispatching on the key extracted from each message path. A new alert notification starts
 * vibration when required and opens IncomingAlertNotificationActivity. An answeringAlert message
 * shows a waiting state view and arms a ten-second timer for that alert GUID. alertAnswered and
 * timeout messages stop the alert's vibration and show a success confirmation only when such a
 * timer exists; error messages stop the vibration and show a failure confirmation in every case.
 * Static maps keyed by alert GUID carry vibrators and pending-answer timers from one message to
 * the next.
 */
package ch.welvemex.novaalert;

import android.content.Intent;
import android.os.Vibrator;
import androidx.wear.activity.ConfirmationActivity;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ListenerService extends WearableListenerService {
    /**
     * Vibrators of intense alerts that are still running, keyed by alert GUID, so that an answer
     * for that alert can stop its vibration.
     */
    private static HashMap<String, Vibrator> activeVibrations = new HashMap<>();
    /**
     * Answers sent from this watch that are still waiting for a result, keyed by alert GUID; each
     * timer reports an error after 10 s.
     */
    private static HashMap<String, Timer> unansweredAlerts = new HashMap<String, Timer>();
    private static final Object answerTimerLock = new Object();
    private final Object vibrationCollLock = new Object();
    /**
     * Incremented for each intense vibration, so a stop timer can tell whether a newer vibration
     * has started since it was armed.
     */
    private static int vibrationGeneration = 0;

    @Override
    public void onMessageReceived(MessageEvent event) {
        String path = WatchCommunication.getKeyFromPath(event.getPath());

        switch (path) {
            case "answeringAlert":
                try {
                    String msg = new String(event.getData(), "UTF-8");
                    Pair<String, String> alertAnswered = WatchCommunication.getAlertAnsweredFromMsg(msg);
                    Log.d("NA_SOS", "Answering received for alert with ID: " + alertAnswered.first + " (" + alertAnswered.second + ")");
                    // If no alertAnswered, timeout or error message removes this timer within
                    // 10000 ms, the state view ends with the error text and the second part of the
                    // message.
                    Timer countdownTimer = new Timer();
                    countdownTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Log.d("NA_SOS", "Answering timer elapsed for alert with ID: " + alertAnswered.first + " (" + alertAnswered.second + ")");
                            StateActivity.showStateViewAndEnd(getApplicationContext(), getApplication().getString(R.string.answer_alert_error) + "\n '" + alertAnswered.second + "'");
                        }
                    }, 10000);

                    synchronized (answerTimerLock) {
                        // put returns any earlier timer for the same GUID; cancelling it keeps
                        // only the newest countdown active.
                        Timer previousTimer = unansweredAlerts.put(alertAnswered.first, countdownTimer);
                        if (previousTimer != null) {
                            previousTimer.cancel();
                        }
                    }


                    StateActivity.showStateView(getApplicationContext(), getApplicationContext().getString(R.string.dialog_answering_alert), true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case "alertAnswered":
            case "timeout":
                boolean isTimeout = "timeout".equals(path);
                try {
                    String msg = new String(event.getData(), "UTF-8");
                    Pair<String, String> alertAnswered = WatchCommunication.getAlertAnsweredFromMsg(msg);
                    String alertGuid = alertAnswered.first;

                    Log.d("NA_SOS", "Answer received for alert with ID: " + alertGuid + " (" + alertAnswered.second + ")");

                    // The vibration is stopped whether or not this watch sent the answer.
                    getVibratorAndCancel(alertGuid);

                    Log.d("NA_SOS", "Vibration stopped for alert with ID: " + alertGuid);


                    // A pending timer means this watch sent the answer. Without one, the alert was
                    // answered elsewhere, so no confirmation is shown.
                    if (unansweredAlerts.containsKey(alertGuid)) {
                        Log.d("NA_SOS", "Alert with ID: " + alertGuid + " was answered by us - close incoming alert widow and show success message");
                        synchronized (answerTimerLock) {
                            unansweredAlerts.get(alertGuid).cancel();
                            unansweredAlerts.remove(alertGuid);
                        }
                    } else {
                        Log.d("NA_SOS", "Alert with ID: " + alertGuid + " was not answered by us");
                        return;
                    }

                    // A timeout shows the fixed timeout text; an answer shows the second part of
                    // the message followed by the success text.
                    String message = isTimeout ? getApplicationContext().getString(R.string.alert_timeout) :
                            alertAnswered.second + " \n" + getApplicationContext().getString(R.string.answer_alert_success);

                    // The waiting state view is ended before the confirmation is started on top.
                    StateActivity.End(getApplicationContext());
                    Intent intent = new Intent(this, ConfirmationActivity.class);
                    intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
                    intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, message);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case "error":
                try {
                    String msg = new String(event.getData(), "UTF-8");
                    Pair<String, String> alertAnswered = WatchCommunication.getAlertAnsweredFromMsg(msg);
                    String alertGuid = alertAnswered.first;
                    Log.w("NA_SOS", "Answer alert failed for alert with ID: " + alertGuid + " (" + alertAnswered.second + ")");

                    getVibratorAndCancel(alertGuid);

                    // Unlike the answered case, the failure confirmation below is shown even when
                    // no answer timer was pending.
                    if (unansweredAlerts.containsKey(alertGuid)) {
                        synchronized (answerTimerLock) {
                            unansweredAlerts.get(alertGuid).cancel();
                            unansweredAlerts.remove(alertGuid);
                        }
                    }
                    StateActivity.End(getApplicationContext());
                    Intent intent = new Intent(this, ConfirmationActivity.class);
                    intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.FAILURE_ANIMATION);
                    intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getApplication().getString(R.string.answer_alert_error) + "\n '" + alertAnswered.second + "'");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case "incomingAlertNotification":
                try {
                    String msg = new String(event.getData(), "UTF-8");

                    WatchCommunication.IncommingAlertNotification incomingAlertNotification = new WatchCommunication().new IncommingAlertNotification(msg);
                    Log.d("NA_SOS", "Incoming alert notification changed for alert with ID: " + incomingAlertNotification.getServerGUID() + " (" + incomingAlertNotification.getSubject() + ")");
                    if (incomingAlertNotification.shouldVibrate()) {
                        startVibration(incomingAlertNotification);
                    }
                    // The raw JSON is passed on, and the activity parses it again. CLEAR_TASK
                    // replaces any alert screen that is already open.
                    Intent pinActivity = new Intent(getApplicationContext(), IncomingAlertNotificationActivity.class);
                    pinActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    pinActivity.putExtra(IncomingAlertNotificationActivity.EXTRA_INCOMING_ALERT, msg);
                    getApplicationContext().startActivity(pinActivity);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Message keys not listed above go to the default WearableListenerService
                // handling.
                super.onMessageReceived(event);
        }
    }

    private void startVibration(WatchCommunication.IncommingAlertNotification incomingAlertNotification) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null && incomingAlertNotification.shouldVibrate()) {
            Log.d("NA_SOS", "Start vibration for alert with ID: " + incomingAlertNotification.getServerGUID() + ", Timeout: " + incomingAlertNotification.getTimeout());
            if (incomingAlertNotification.isIntense()) {
                final String guid = incomingAlertNotification.getServerGUID();
                // The pattern starts at once, vibrates 500 ms, pauses 400 ms, and repeats from
                // index 0 until it is cancelled.
                vibrator.vibrate(new long[]{0, 500, 400}, 0);
                final Timer vibrationTimer = new Timer();
                final int generation;
                synchronized (vibrationCollLock) {
                    // Each intense vibration takes a new generation number under the lock; the
                    // stop task below compares against it.
                    generation = ++vibrationGeneration;
                }
                vibrationTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d("NA_SOS", "Timeout elapsed for alert with ID: " + guid + " - stop vibration");
                        vibrationTimer.cancel();
                        synchronized (vibrationCollLock) {
                            // Example: alert A takes generation 1, then alert B takes 2. When A's
                            // timer fires, 1 != 2, so it leaves the shared vibrator running for B.
                            if (generation == vibrationGeneration) {
                                vibrator.cancel();
                                if (activeVibrations.containsKey(guid)) {
                                    activeVibrations.remove(guid);
                                }
                            }
                        }
                    }
                }, incomingAlertNotification.getTimeout() * 1000);
                synchronized (vibrationCollLock) {
                    activeVibrations.put(guid, vibrator);
                }
            } else {
                // A single 500 ms pulse is not stored in activeVibrations, so getVibratorAndCancel
                // cannot stop it.
                vibrator.vibrate(500);
            }
        }
    }

    /**
     * Stops and forgets the vibrator stored for the alert GUID; it does nothing when none is
     * stored.
     */
    private void getVibratorAndCancel(String alertGuid) {
        synchronized (vibrationCollLock) {
            if (activeVibrations.containsKey(alertGuid)) {
                Log.d("NA_SOS", "Stop ongoing vibration from alert with ID " + alertGuid);
                activeVibrations.get(alertGuid).cancel();
                activeVibrations.remove(alertGuid);
            }
        }
    }
}
