/*
 * Shows and hides an invisible, non-cancelable dialog that consumes every touch, so the screen
 * beneath ignores taps while it is up. show and hide share one overlay field. Repeated show calls
 * keep the existing dialog. hide dismisses it and clears the field, so the next show builds a new
 * one. Because both methods create or dismiss a dialog, they belong on the thread that owns the
 * activity's views.
 */
package valviro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class TouchBlocker {

    /**
     * The dialog is non-null exactly while a blocker is showing.
     */
    private TouchBlockDialog overlay;

    /**
     * Shows a transparent dialog that catches any touch input to avoid accidental user interaction.
     */
    public void show(Activity context) {
        if (overlay == null) {
            overlay = new TouchBlockDialog(context);
            overlay.show();
        }
    }

    /**
     * Hides the touch intercept dialog. If it has already been hidden nothing happens.
     */
    public void hide() {
        if (overlay != null) {
            overlay.dismiss();
            // Cleared so the next show builds a fresh dialog.
            overlay = null;
        }
    }

    private static class TouchBlockDialog extends AlertDialog {

        public TouchBlockDialog(Activity context) {
            super(context, 2131951948);

            final WindowManager.LayoutParams params = getWindow().getAttributes();
            // Overlay window types draw above ordinary app windows. From Android O on,
            // TYPE_APPLICATION_OVERLAY is the overlay type apps may use, and both types need the
            // draw-over-other-apps permission.
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            // A dim amount of zero keeps the screen behind from darkening, so the blocker stays
            // invisible.
            params.dimAmount = 0f;
            params.width = 0;
            params.height = 0;
            params.gravity = Gravity.BOTTOM;

            getWindow().setAttributes(params);
            // FLAG_SHOW_WHEN_LOCKED lets the window appear over the lock screen. The third
            // argument is the mask of flag bits that this call replaces.
            getWindow().setFlags(0
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                0x00FFFFFF);

            setOwnerActivity(context);
            // Back presses cannot cancel the dialog, so it stays up until hide dismisses it.
            setCancelable(false);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Returning true reports every touch as handled without passing it to any view, which
            // is what blocks input.
            return true;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // An empty, transparent layout gives the window content without drawing anything.
            final FrameLayout view = new FrameLayout(getContext());
            view.setBackgroundColor(Color.TRANSPARENT);
            setContentView(view);
        }
    }
}
