/*
 * Shows and removes an invisible, zero-size overlay dialog that consumes every touch event
 * delivered to it. lock and unlock share the single mOverlayDialog field. lock creates and shows a
 * dialog only when none is held, so repeated locks keep one overlay. unlock dismisses it and
 * clears the field, and does nothing when not locked.
 */
package ch.welvemex.novaalert.ui.valviro;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import ch.welvemex.novaalert.R;

public class HomeKeyLocker {

    /**
     * Non-null exactly while locked; a new Activity passed to a later lock is ignored until unlock
     * runs.
     */
    private OverlayDialog mOverlayDialog;

    public void lock(Activity activity) {
        if (mOverlayDialog == null) {
            mOverlayDialog = new OverlayDialog(activity);
            mOverlayDialog.show();
        }
    }

    public void unlock() {
        if (mOverlayDialog != null) {
            mOverlayDialog.dismiss();
            mOverlayDialog = null;
        }
    }

    private static class OverlayDialog extends AlertDialog {

        public OverlayDialog(Activity activity) {

            super(activity, R.style.OverlayDialog);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // From Android O on, apps must use TYPE_APPLICATION_OVERLAY; older versions take the
            // system overlay type. Both need the draw-over-other-apps permission.
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            params.dimAmount = 0.0f;
            // Zero width and height with no dimming keep the overlay from covering or darkening
            // the screen.
            params.width = 0;
            params.height = 0;
            params.gravity = Gravity.BOTTOM;

            getWindow().setAttributes(params);
            // The mask covers the low 24 flag bits, so every flag in that range other than the two
            // given here is cleared.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xFFFFFF);

            setOwnerActivity(activity);
            // Not cancelable, so back or outside taps cannot dismiss it; only unlock removes it.
            setCancelable(false);
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout view = new FrameLayout(getContext()); // create empty view
            view.setBackgroundColor(Color.TRANSPARENT);
            setContentView(view);
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent ev) {
            // Reports every touch as handled without passing it to the empty content view.
            return true;
        }
    }
}
