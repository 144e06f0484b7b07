package text.style;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span with action
 */
final class ActionClickableSpan extends ClickableSpan {
	
	/**
	 * Span action
	 */
	private final R0.h_2 action;
	
	/**
	 * Create new action clickable span with specified action
	 * @param action Action run on click
	 */
	public ActionClickableSpan(R0.h_2 action) {
		this.action = action;
	}

	/**
	 * Runs the action
	 */
    @Override
    public void onClick(View view) {
    	// Every click runs the same action; the clicked view is not passed on.
    	action.a();
    }

}
