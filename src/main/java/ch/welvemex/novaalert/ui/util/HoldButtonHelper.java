/*
 * Turns a view into a hold-to-confirm button. Pressing shows a progress bar and starts a timer
 * that ticks every 10 ms and fills the bar over triggerTime ms. When the bar reaches 100 the timer
 * stops itself, the device vibrates, and the trigger runs on the handler's thread. Releasing the
 * press, a cancel, or moving outside the view stops the timer and hides the bar, and an early
 * release shows a hint toast. The touch listener and the timer thread share the press start time
 * and the timer field, and cancelTimer lets the owner stop a hold that is still running.
 */
package ch.welvemex.novaalert.ui.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.novaalert.R;

import java.util.Timer;
import java.util.TimerTask;

public class HoldButtonHelper {
    private static final Logger log = LoggerFactory.getLogger(HoldButtonHelper.class);
    /**
     * Stays true from ACTION_DOWN until release, so a repeated ACTION_DOWN cannot start a second
     * timer during one hold.
     */
    private boolean shortcutDown = false;
    /**
     * Start time of the current press, or 0 when no press is recorded, because release and
     * cancelTimer both reset it to 0.
     */
    private long shortcutActionDownLastPressed;
    private long shortcutLastTriggeredAlert;
    /**
     * Time the hint toast was last shown, so the toast appears at most once every 2000 ms.
     */
    private long shortcutToastLastShown;
    /**
     * Set on the UI thread and also cancelled and nulled by the timer task itself on the timer
     * thread.
     */
    private Timer shortcutTriggerTimer;
    private final Handler gui;

    public HoldButtonHelper(final View button, View progressContainer, ProgressBar progressBar, final int triggerTime, Runnable trigger) {
        final Context context = button.getContext();
        // A Handler built without a looper binds to the looper of the thread that constructs it,
        // so the helper must be created on a looper thread such as the main thread.
        gui = new Handler();
        button.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);

        final Vibrator vibratorManager = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        button.setOnTouchListener((final View v, MotionEvent event) -> {
            final int action = event.getAction();
            // Stops parents such as scroll containers from taking over the gesture, so MOVE and UP
            // events keep reaching this listener.
            v.getParent().requestDisallowInterceptTouchEvent(true);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    UITrack.trackUserAction("HoldButton.down");
                    if (shortcutDown) {
                        return true;
                    }
                    shortcutDown = true;
                    // Vibrates for triggerTime ms as feedback while the user holds, but only when
                    // no earlier press start is still recorded.
                    if (shortcutActionDownLastPressed == 0 && vibratorManager != null) {
                        vibratorManager.vibrate(triggerTime);
                    }
                    progressContainer.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    shortcutActionDownLastPressed = Timing.currentMilliseconds();
                    shortcutTriggerTimer = new Timer();
                    shortcutTriggerTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Elapsed time as a percentage of triggerTime; with triggerTime 2000
                            // and 500 ms held this gives 0.25 × 100 = 25, and it reaches 100 at
                            // 2000 ms.
                            int progressInPercent = (int) (((float) (Timing.currentMilliseconds() - shortcutActionDownLastPressed) / (float) triggerTime) * 100f);
                            progressBar.setProgress(progressInPercent);
                            if (progressInPercent < 100) {
                                return;
                            }
                            // The task cancels its own timer, so the trigger path runs at most
                            // once per hold.
                            if (shortcutTriggerTimer != null) {
                                shortcutTriggerTimer.cancel();
                                shortcutTriggerTimer = null;
                            }
                            if (vibratorManager != null) {
                                // Three 250 ms pulses with 75 ms gaps before each one; the -1
                                // means the pattern does not repeat.
                                vibratorManager.vibrate(new long[]{75, 250, 75, 250, 75, 250}, -1);
                            }
                            gui.post(() -> {
                                progressContainer.setVisibility(View.GONE);
                                // Skips the trigger if one was started less than triggerTime ms
                                // ago.
                                if ((Timing.currentMilliseconds() - shortcutLastTriggeredAlert) < triggerTime) {
                                    log.debug("Throttle shortcut triggering");
                                    return;
                                }
                                shortcutLastTriggeredAlert = Timing.currentMilliseconds();
                                trigger.run();
                                shortcutLastTriggeredAlert = 0;
                            });

                        }
                    }, 0, 10);
                    return true;

                // A move that stays inside the view's bounds keeps the hold going, while a move
                // outside falls through into the release handling below.
                case MotionEvent.ACTION_MOVE:
                    Rect rect = new Rect();
                    v.getDrawingRect(rect);
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    if (rect.contains(x, y)) {
                        return true;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    UITrack.trackUserAction("HoldButton.up");
                    shortcutDown = false;
                    progressContainer.setVisibility(View.GONE);
                    if (vibratorManager != null) {
                        vibratorManager.cancel();
                    }
                    final long pressedDauerInMillis = Timing.currentMilliseconds() - shortcutActionDownLastPressed;
                    if (shortcutTriggerTimer != null) {
                        shortcutTriggerTimer.cancel();
                        shortcutTriggerTimer = null;
                    }
                    long sinceLast = Timing.currentMilliseconds() - shortcutToastLastShown;
                    shortcutActionDownLastPressed = 0;
                    // With triggerTime 2000, a release after 800 ms whose last toast was 3 s ago
                    // shows the hint, while a full hold of 2000 ms or more never does.
                    if (sinceLast > 2000 && pressedDauerInMillis < triggerTime) {
                        //Hint on how to trigger
                        Toast.makeText(context, R.string.hold_button_to_trigger, Toast.LENGTH_SHORT).show();
                        shortcutToastLastShown = Timing.currentMilliseconds();
                    }
                    return true;
            }
            // Actions not handled above are not consumed.
            return false;
        });
    }

    /**
     * Stops a running hold from outside the touch listener. It does not hide the progress bar or
     * cancel the vibration, but it clears the start time so the next press vibrates again.
     */
    public void cancelTimer() {
        shortcutDown = false;
        if (shortcutTriggerTimer != null) {
            shortcutTriggerTimer.cancel();
            shortcutTriggerTimer = null;
        }
        shortcutActionDownLastPressed = 0;

    }
}
