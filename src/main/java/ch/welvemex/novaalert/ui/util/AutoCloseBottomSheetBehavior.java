package ch.welvemex.novaalert.ui.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behaviour that collapses the expanded sheet when the user
 * touches anywhere outside of it.
 *
 * @param <V>
 *   The type of the view the behaviour is attached to.
 */
public class AutoCloseBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

	public AutoCloseBottomSheetBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// See description on class for details.
	@Override
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {

		// Only check for down events when sheet is expanded.
		if(event.getAction() == MotionEvent.ACTION_DOWN && this.getState() == STATE_EXPANDED) {

			// Get the rectangle of the element
			Rect r = new Rect();
			// The child's visible bounds on screen are compared with the raw screen coordinates of
			// the touch.
			child.getGlobalVisibleRect(r);

			// If event is not inside bounds, collapse the sheet.
			if(!r.contains((int) event.getRawX(), (int) event.getRawY()))
				this.setState(STATE_COLLAPSED);
		}
		// The event always goes on to the superclass, even after a collapse, so this check never
		// consumes the touch itself.
		return super.onInterceptTouchEvent(parent, child, event);
	}
}
