/*
 * A clickable text span that, when clicked, asks its host node to perform the stored action,
 * passing the span id in a new Bundle under the key ACCESSIBILITY_CLICKABLE_SPAN_ID.
 */
package ui.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickableSpan extends ClickableSpan {
	private final int spanId;
	private final AccessibilityNode host;
	private final int actionId;
	public AccessibilityClickableSpan(final int spanId,
			final AccessibilityNode host, final int actionId) {
		this.spanId = spanId;
		this.host = host;
		this.actionId = actionId;
	}

	@Override
	public void onClick(final View view) {
		final Bundle arguments = new Bundle();
		arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID",
				spanId);
		host.performAction(actionId, arguments);
	}
}
