/*
 * Helpers for views: height animations that collapse or expand a view, hiding the soft keyboard,
 * setting margins given in dp, and dp-to-pixel conversion. The animations rewrite the
 * layout-params height on each frame and request layout; without a given duration they run at
 * about one dp of height per millisecond.
 */
package alert.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public abstract class ViewUtils {
    private static final Logger2 logger = LoggerFactory2.getLogger(ViewUtils.class);

    public static void collapse(View v) {
        // Without maxHeight the view ends the collapse hidden with GONE.
        collapseAnimated(v, null, null);
    }

    /**
     * With maxHeight the shrinking stops once the height would reach or pass it, and the view
     * stays visible at that height.
     */
    public static void collapseAnimated(final View v, Long duration, final Integer maxHeight) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With initialHeight 300 and interpolatedTime 0.5, the frame height is 150.
                int h = initialHeight - (int) (initialHeight * interpolatedTime);
                // With maxHeight 100 from 300, frames shrink until h is 100 or less, then the
                // height is pinned at 100.
                if (interpolatedTime == 1f || (maxHeight != null && maxHeight >= h)) {
                    if(maxHeight != null){
                        v.getLayoutParams().height = maxHeight;
                        v.requestLayout();
                    } else{
                        v.setVisibility(View.GONE);
                    }
                } else {
                    v.getLayoutParams().height = h;
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (duration == null) {
            // 1dp/ms
            a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        } else {
            a.setDuration(duration);
        }

        v.startAnimation(a);
    }

    public static void expand(final View v) {
        expandAnimated(v, null);
    }

    public static void expandAnimated(final View v, Long duration) {
        // Measures at the parent's exact width with unbounded height to get the full content
        // height; the parent must be non-null and already laid out.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Starts at 1 px before becoming visible, so the view does not appear at full height
        // before the first frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame goes back to WRAP_CONTENT so the view can resize to later content
                // changes.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (duration == null) {
            // 1dp/ms
            a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        } else {
            a.setDuration(duration);
        }
        v.startAnimation(a);
    }

    public static void hideKeyboard(View view){
        if(view == null) return;

        try {
            WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(view);
            if (controller != null) {
                // Nothing happens when no insets controller is available for the view.
                controller.hide(WindowInsetsCompat.Type.ime());
            }
        }catch(Exception e){
            logger.error("Failed to close keyboard! - " + e.getMessage(), e);
        }
    }

    public static void setMargins (View v, int left, int top, int right, int bottom) {
        // Only views whose layout params support margins are changed; others are left as they are.
        if ((v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            Context c = v.getContext();
            p.setMargins(dpToPx(c, left), dpToPx(c, top), dpToPx(c, right), dpToPx(c, bottom));
            v.requestLayout();
        }
    }

    public static int dpToPx(Context c, int dp) {
        // The cast truncates, so 16 dp at density 2.5 gives 40 px and 3 dp at 1.5 gives 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                c.getResources().getDisplayMetrics());
    }
}
