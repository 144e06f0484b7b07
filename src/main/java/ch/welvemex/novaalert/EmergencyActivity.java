/*
 * Runs the watch-side emergency screen, whose trigger button stays hidden until a message from the
 * phone reports a working state. Holding the circular button for one second starts a countdown.
 * After a further 1.5 seconds, triggerAlert sends emergencyAlert to the phone, and a touch during
 * that window aborts it. Replies arrive in onMessageReceived, which shares isAlerting, the timers
 * and the dialog field with the touch and timer callbacks. A startup timer shows the no-connection
 * text if no message arrives within 5 seconds, and error states close the screen 5 seconds after
 * their text appears.
 */
package ch.welvemex.novaalert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import androidx.wear.activity.ConfirmationActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.wear.widget.CircularProgressLayout;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.TriggerResponse;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class EmergencyActivity extends Activity implements MessageClient.OnMessageReceivedListener {

   /**
    * Holds the delay between a completed hold and the send. resetEmergencyTimer cancels and clears
    * it, so a touch, pause or stop stops the alert from going out.
    */
   private Timer emergencyTimer;
   /**
    * Hold time in milliseconds. It is used both as the ring's total time and as the shortest press
    * that does not show the hint toast.
    */
   private static final long BUTTON_PRESS_DURATION = 1000;
   /**
    * Set on each ACTION_DOWN that starts the ring, and read on ACTION_UP to measure how long the
    * press lasted.
    */
   private long actionDownLastPressed;
   private ProgressDialog waitDialog;
   private Vibrator vib;
   private Timer startupTimer;

   /**
    * Throttles the hint toast so it appears at most once every 2000 ms.
    */
   private long toastLastShown;
   /**
    * Carries the delayed finish. A connected message removes its callbacks, which cancels a
    * pending close.
    */
   private Handler closeActivityHandler = new Handler();
   /**
    * Set when the hold completes and cleared by an abort, a phone reply or a lifecycle reset.
    * While it is true, a touch aborts the alert instead of starting a new hold.
    */
   private boolean isAlerting = false;
   private CircularProgressLayout triggerButton;
   private TextView triggerButtonText;
   private TextView stateText;
   private final Context activityContext = this;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_emergency);
      // Registered here and removed in onDestroy, so phone messages reach onMessageReceived for
      // the whole life of the activity.
      Wearable.getMessageClient(activityContext).addListener(this);


      triggerButton = (CircularProgressLayout) findViewById(R.id.trigger_alert);
      triggerButtonText = (TextView) findViewById(R.id.emergencyButton);
      stateText = (TextView) findViewById(R.id.state_text);
      // Both views stay hidden until connectionState connected or applicationState ok reveals the
      // button.
      stateText.setVisibility(View.GONE);
      triggerButton.setVisibility(View.GONE);
      waitDialog = ProgressDialog.show(this, getApplication().getString(R.string.dialog_please_wait), getApplication().getString(R.string.dialog_preparing));

      vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);


      // Fallback for when nothing arrives from the phone: after 5000 ms the dialog is dismissed
      // and the no-connection text is shown, then the screen closes.
      startupTimer = new Timer();
      startupTimer.schedule(new TimerTask() {
         @Override
         public void run() {
            dismissDialog();
            connectionLost();
         }
      }, 5000);

      triggerButton.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
               case MotionEvent.ACTION_DOWN: {
                  // Starts a 1000 ms ring. If the user holds until the ring ends, the
                  // timer-finished listener below takes over. While alerting, the same touch
                  // instead cancels the pending send and restores the idle button.
                  if (!isAlerting) {
                     triggerButton.setTotalTime(BUTTON_PRESS_DURATION);
                     triggerButton.startTimer();

                     actionDownLastPressed = Timing.currentMilliseconds();
                     vib.vibrate(500);
                  } else {
                     resetEmergencyTimer();
                     reinitializeEmergencyButton();
                  }
                  // Returning true consumes ACTION_DOWN, which is what makes this view receive the
                  // matching ACTION_UP.
                  return true;
               }
               case MotionEvent.ACTION_UP: {
                  // The ring is stopped on every release, so letting go early means
                  // onTimerFinished never runs.
                  triggerButton.stopTimer();
                  if (!isAlerting) {


                     // Example: a press at 10000 released at 10400 lasts 400 ms, which is below
                     // 1000. The toast then shows if the previous one appeared more than 2000 ms
                     // ago.
                     long pressDuration = Timing.currentMilliseconds() - actionDownLastPressed;
                     if (Timing.currentMilliseconds() - toastLastShown > 2000) {
                        if (pressDuration < BUTTON_PRESS_DURATION) {
                           Toast.makeText(EmergencyActivity.this, R.string.hold_button_to_trigger, Toast.LENGTH_SHORT).show();
                           toastLastShown = Timing.currentMilliseconds();
                        }
                     }
                  }
                  break;
               }
               default:
                  // Other actions, such as moves, are left unconsumed.
                  return false;
            }
            return true;

         }
      });

      // Runs after a full hold. The button becomes an abort button with an indeterminate ring, and
      // the alert is sent 1500 ms later unless resetEmergencyTimer cancels it first.
      triggerButton.setOnTimerFinishedListener(new CircularProgressLayout.OnTimerFinishedListener() {
         @Override
         public void onTimerFinished(CircularProgressLayout layout) {
            triggerButtonText.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.roundedbutton2, null));
            triggerButtonText.setText(getApplication().getString(R.string.abort));
            triggerButton.setIndeterminate(true);
            isAlerting = true;
            emergencyTimer = new Timer();
            emergencyTimer.schedule(new TimerTask() {
               @Override
               public void run() {
                  triggerAlert();
                  // The pattern means wait 0, vibrate 500, pause 75, vibrate 500 ms. The -1 means
                  // the pattern does not repeat.
                  vib.vibrate(new long[]{0, 500, 75, 500}, -1);
               }
            }, 1500);
         }
      });


   }

   /**
    * Restores the visible idle button and clears isAlerting. The work is posted to the UI thread
    * so this method can be called from timer and message callbacks.
    */
   private void reinitializeEmergencyButton() {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            stateText.setVisibility(View.GONE);
            triggerButton.setVisibility(View.VISIBLE);
            isAlerting = false;
            triggerButtonText.setText(getApplication().getString(R.string.trigger_emergency));
            triggerButtonText.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.roundedbutton, null));
            triggerButton.stopTimer();
            triggerButton.setIndeterminate(false);
         }
      });
   }

   /**
    * Runs on the emergency timer's thread. The actual trigger result arrives later as a
    * triggerResponse message, so onSuccess only logs. onFailure shows the error text and closes
    * the screen.
    */
   private void triggerAlert() {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            triggerButton.setVisibility(View.GONE);
            waitDialog = ProgressDialog.show(EmergencyActivity.this, "", getApplication().getString(R.string.dialog_please_wait));
         }
      });
      Log.d("NA_SOS", "Try to trigger emergency alert...");
      WearCommunication.sendMessageToPhone("emergencyAlert", "", activityContext)
              .onFailure(new Runnable() {
                 @Override
                 public void run() {
                    Log.w("NA_SOS", "Failed to send emergency alert message!");
                    dismissDialog();
                    showTextOnGuiAndFinish(getApplication().getString(R.string.emergency_alert_error));
                    vib.vibrate(2000);

                 }
              })
              .onSuccess(new FutureAction.SuccessCallback() {
                 @Override
                 public void run(Object msg) {
                    Log.w("NA_SOS", "Emergency message successfully sent");
                 }
              });
   }

   /**
    * Does nothing when no countdown exists. Nulling the field lets the next hold create a new
    * Timer, because a cancelled Timer cannot schedule tasks again.
    */
   private void resetEmergencyTimer() {
      if (emergencyTimer != null) {
         emergencyTimer.cancel();
         emergencyTimer = null;
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Returning to the screen during a countdown aborts the countdown instead of resuming it.
      // Every resume also sends checkApplicationState to the phone.
      if (isAlerting) {
         resetEmergencyTimer();
         reinitializeEmergencyButton();
      }
      WearCommunication.sendMessageToPhone("checkApplicationState", "", this);
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Pausing or stopping cancels a pending send but leaves isAlerting set; onResume then resets
      // the button.
      resetEmergencyTimer();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      Wearable.getMessageClient(activityContext).removeListener(this);
      // Cancelled here so the startup task cannot run after the activity is destroyed.
      stopStartupTimer();
   }

   @Override
   protected void onPause() {
      super.onPause();
      resetEmergencyTimer();
   }

   @Override
   public void onMessageReceived(MessageEvent messageEvent) {
      // Any message from the phone counts as an answer, so the startup timeout and the wait dialog
      // are cleared before the key is examined.
      stopStartupTimer();
      dismissDialog();
      try {
         Log.i("NA_SOS", "Received message : " + messageEvent.getPath() + ", Data: " + new String(messageEvent.getData(), "UTF-8"));
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }
      // Keys not listed in the switch below are ignored.
      String key = WatchCommunication.getKeyFromPath(messageEvent.getPath());

      switch (key) {
         case "connectionState":
            try {
               final String data = new String(messageEvent.getData(), "UTF-8");
               // If this arrives during a countdown, the phone is told the trigger failed. In
               // every case the countdown is cancelled, the button is reset, and the no-connection
               // text is shown before the screen closes.
               if ("no connection".equals(data)) {
                  if (isAlerting) {
                     WearCommunication.sendMessageToPhone("triggeringError", "", this);
                     vib.vibrate(2000);
                     isAlerting = false;
                  }
                  resetEmergencyTimer();
                  reinitializeEmergencyButton();
                  connectionLost();
               } else if ("connected".equals(data)) {
                  // Removes any pending delayed finish, so a connection restored within the 5 s
                  // window keeps the screen open and shows the button again.
                  closeActivityHandler.removeCallbacksAndMessages(null);
                  runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        stateText.setVisibility(View.GONE);
                        triggerButton.setVisibility(View.VISIBLE);
                     }
                  });
               } else {
                  Log.w("NA_SOS", "Unknown message '" + data + "' for key :" + key);
               }
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }
            break;

         case "triggerResponse":
            try {
               // Every trigger reply ends the alerting state and cancels the countdown before the
               // payload is read.
               isAlerting = false;
               resetEmergencyTimer();
               String data = new String(messageEvent.getData(), "UTF-8");
               TriggerResponse response = TriggerResponse.valueOf(data);

               switch (response) {

                  // This is the only case that closes at once and uses the system confirmation
                  // animation. ERROR and ACCESS_DENIED report triggeringError and close 5 s after
                  // their text is shown.
                  case SUCCESS:
                     String triggeredSuccessInformation = getApplication().getString(R.string.emergency_alert_triggered);
                     WearCommunication.sendMessageToPhone("triggeringSuccessful", "", this);
                     Intent intent = new Intent(this, ConfirmationActivity.class);
                     intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
                     intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, triggeredSuccessInformation);
                     intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                     startActivity(intent);
                     vib.vibrate(500);
                     finish();
                     break;
                  case ERROR:
                     WearCommunication.sendMessageToPhone("triggeringError", "", this);
                     vib.vibrate(2000);
                     showTextOnGuiAndFinish(getApplication().getString(R.string.emergency_alert_error));
                     break;
                  case ACCESS_DENIED:
                     WearCommunication.sendMessageToPhone("triggeringError", "", this);
                     vib.vibrate(2000);
                     showTextOnGuiAndFinish(getApplication().getString(R.string.emergency_alert_access_denied));
                     break;
               }
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }
            break;

         case "triggeringAlert":
            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  // Replaces the reference in waitDialog, so the next incoming message dismisses
                  // this new dialog.
                  waitDialog = ProgressDialog.show(EmergencyActivity.this, getApplication().getString(R.string.dialog_alerting), getApplication().getString(R.string.dialog_please_wait));
               }
            });
            break;

         case "noEmergencyConfig":
            // Ends the screen with the not-configured text.
            isAlerting = false;
            showTextOnGuiAndFinish(getApplication().getString(R.string.no_alert_configured));
            break;

         case "applicationState":
            try {
               isAlerting = false;
               String data = new String(messageEvent.getData(), "UTF-8");
               // An ok payload reveals the button; any other payload is handled like a lost
               // connection.
               if ("ok".equals(data)) {
                  runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        stateText.setVisibility(View.GONE);
                        triggerButton.setVisibility(View.VISIBLE);
                     }
                  });

               } else {
                  connectionLost();
               }
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }
            break;
      }
   }

   private void connectionLost() {
      showTextOnGuiAndFinish(getApplication().getString(R.string.no_connection));
   }

   private void dismissDialog() {
      // Checking isShowing makes repeated calls do nothing after the first dismissal. Calls come
      // from the timeout, a failed send and every incoming message.
      if (waitDialog != null && waitDialog.isShowing()) {
         waitDialog.dismiss();
      }
   }

   /**
    * Common end state for errors: the text replaces the button, and the activity finishes 5000 ms
    * later unless a connected message removes the pending finish first.
    */
   private void showTextOnGuiAndFinish(final String response) {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(response);
            triggerButton.setVisibility(View.GONE);
            finishActivityDelayed(5000);
         }
      });
   }

   private void stopStartupTimer() {
      // The field is nulled after cancel so that later calls from onMessageReceived and onDestroy
      // do nothing.
      if (startupTimer != null) {
         startupTimer.cancel();
         startupTimer = null;
      }
   }

   private void finishActivityDelayed(int delay) {
      // The finish is posted to closeActivityHandler so that removeCallbacksAndMessages can cancel
      // it.
      closeActivityHandler.postDelayed(new Runnable() {
         @Override
         public void run() {
            finish();
         }
      }, delay);
   }
}
