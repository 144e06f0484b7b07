/*
 * Makes a view act as a press-and-hold control. A touch shows the toolbar and starts a timer task
 * that fills the progress bar by elapsed time every 10 ms; releasing, cancelling or dragging off
 * the view stops it, hides the toolbar, and shows a hint toast at most once per 2 s when released
 * early. When the bar reaches 100 the task cancels itself, vibrates a pattern and posts onFinish,
 * behind a throttle, to the handler's thread. pressStart is shared by the touch listener and the
 * timer task, with 0 meaning no press.
 */
package alert.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import ch.welvemex.novaalert.R;

import java.util.Timer;
import java.util.TimerTask;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;

public class HoldButton {
    private static final Logger2 logger = LoggerFactory2.getLogger(HoldButton.class);

    /**
     * Set while a press is in progress so a second ACTION_DOWN cannot start a second timer.
     */
    private boolean holding = false;
    private Timer timer;
    /**
     * Start time of the current press in ms; 0 means none, and the timer task stops updating when
     * it reads 0.
     */
    private long pressStart;
    /**
     * Starts at 0, so the first early release always shows the hint.
     */
    private long lastToast;
    /**
     * Set to the current time while onFinish runs and reset to 0 right after it returns.
     */
    private long lastThrottle;
    private final Handler handler;

    public HoldButton(View button, View layoutToolbar, ProgressBar progressBar, int duration, Runnable onFinish) {
        Context context = button.getContext();
        // Bound to the constructing thread's looper, so onFinish runs there rather than on the
        // Timer thread.
        handler = new Handler();
        button.setVisibility(View.VISIBLE);
        layoutToolbar.setVisibility(View.GONE);

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        button.setOnTouchListener((view, event) -> {
            int action = event.getAction();
            // Keeps parent views such as scroll containers from taking over the gesture while the
            // button is touched.
            view.getParent().requestDisallowInterceptTouchEvent(true);

            if (action == MotionEvent.ACTION_DOWN) {
                UITrack.logUserAction("HoldButton.down");
                if (holding)
                    return true;
                holding = true;
                // Vibrates for the hold duration only when no press is recorded.
                if(this.pressStart==0&&v!=null) {
                    v.vibrate(duration);
                }
                layoutToolbar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                this.pressStart = Timing2.currentTimeMillis();

                timer = new Timer();
                // The task runs at once and then every 10 ms on the Timer's own background thread.
                timer.schedule(new HoldProgressTask(this, duration, progressBar, v, layoutToolbar, onFinish), 0, 10);

            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE ||
                    action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_UP) {
                if(action == MotionEvent.ACTION_MOVE) {
                    Rect outRect = new Rect();
                    button.getDrawingRect(outRect);
                    // A move that stays inside the button's drawing rect is ignored; moving
                    // outside ends the hold like a release.
                    if (outRect.contains((int)event.getX(),(int)event.getY())) {
                        return true;
                    }
                }

                UITrack.logUserAction("HoldButton.up");

                holding = false;
                layoutToolbar.setVisibility(View.GONE);
                if (v != null)
                    v.cancel();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // The elapsed hold time in ms.
                long heldMillis = Timing2.currentTimeMillis() - pressStart;
                long timeSinceLastToast = Timing2.currentTimeMillis() - lastToast;
                pressStart = 0;
                // With duration 3000 and the last toast 5 s ago, a release after 1200 ms shows the
                // hint; a release after 3100 ms does not.
                if (timeSinceLastToast > 2000 && (heldMillis < duration)) {
                    Toast.makeText(context, R.string.text_checkout_hint, Toast.LENGTH_SHORT).show();
                    lastToast = Timing2.currentTimeMillis();
                }
            } else {
                return false;
            }
            return true;
        });
    }

    /**
     * Clears press state and stops the timer without hiding the toolbar or cancelling vibration.
     */
    public void reset() {
        holding = false;
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }
        pressStart = 0;
    }

    static class HoldProgressTask extends TimerTask {
        final HoldButton holdButton;
        final int duration;
        final ProgressBar progressBar;
        final Vibrator v;
        final View layoutToolbar;
        final Runnable onFinish;

        HoldProgressTask(HoldButton holdButton, int duration, ProgressBar progressBar, Vibrator v, View layoutToolbar, Runnable onFinish) {
            this.holdButton = holdButton;
            this.duration = duration;
            this.progressBar = progressBar;
            this.v = v;
            this.layoutToolbar = layoutToolbar;
            this.onFinish = onFinish;
        }

        /**
         * Hides the view, then skips the runnable when the last start was under threshold ms ago;
         * since lastThrottle returns to 0 after the run, only a call made during the runnable is
         * held back.
         */
        private void runThrottled(View v, int threshold, Runnable runnable){
            v.setVisibility(View.GONE);

            if (Timing2.currentTimeMillis() - holdButton.lastThrottle < threshold) {
                logger.debug("Throttle shortcut triggering");
                return;
            }

            holdButton.lastThrottle = Timing2.currentTimeMillis();
            runnable.run();
            holdButton.lastThrottle = 0;
        }

        @Override
        public void run() {
            long start = this.holdButton.pressStart;
            if (start == 0) {
                return;
            }
            // Elapsed time as a share of duration; with duration 2000 and 500 ms held, percent is
            // 25.0 and the bar shows 25.
            float percent = (((float) (Timing2.currentTimeMillis() - start) / this.duration) * 100);
            int progressInPercent = (int) percent;
            progressBar.setProgress(progressInPercent);

            if (progressInPercent < 100) {
                return;
            }

            // Cancels only this task so completion fires once per press; the Timer itself is
            // cancelled on release or reset.
            cancel();

            if (v != null) {
                // Pattern values alternate off and on in ms, giving three 250 ms pulses; -1 means
                // it does not repeat.
                v.vibrate(new long[]{75, 250, 75, 250, 75, 250}, -1);
            }

            // Hiding the toolbar and onFinish run on the handler's thread, not on the Timer thread
            // that detected completion.
            this.holdButton.handler.post(() -> runThrottled(layoutToolbar, this.duration, onFinish));
        }

    }
}
