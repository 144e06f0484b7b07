/*
 * Compound button that inflates an icon, a label and a separate click target into this
 * LinearLayout and fills the icon and label from its XML attributes. Enabling and click listeners
 * are passed on to the inner views, so taps are handled by the click target rather than by the
 * outer layout.
 */
package ch.welvemex.novaalert.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.welvemex.novaalert.R;


/**
 * Compound button that inflates R.layout.action_button into itself and takes its icon and label
 * from the XML attributes in R.styleable.ActionButton.
 */
public class ActionButton extends LinearLayout {

	private ImageView iconView;
	private TextView labelView;
	private View     clickTarget;

	public ActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		// Inflating with this as the root attaches the layout's children directly to this button,
		// which lets the lookups below find them. Every setter depends on these views being set
		// here in the constructor.
		LayoutInflater.from(context).inflate(R.layout.action_button, this);

		this.iconView = this.findViewById(R.id.iconView);
		this.labelView = this.findViewById(R.id.labelView);
		this.clickTarget = this.findViewById(R.id.clickTarget);

		Drawable     icon;
		String       text;
		// The typed array is recycled in the finally block even if a read throws. A missing
		// attribute gives a null icon or null text, and that value is passed to the setters
		// unchanged.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ActionButton, 0, 0);
		try {
			// Index 0 holds the icon, index 1 the text.
			icon = attributes.getDrawable(0);
			text = attributes.getString(1);
		} finally {
			attributes.recycle();
		}

		this.setIcon(icon);
		this.setText(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.labelView.setEnabled(enabled);
		this.iconView.setEnabled(enabled);
		this.clickTarget.setEnabled(enabled);
		// Besides each view's own enabled state, the icon is dimmed to half opacity when disabled
		// and restored to full opacity when enabled.
		this.iconView.setAlpha(enabled ? 1f : 0.5f);
		super.setEnabled(enabled);
	}

	public void setIcon(Drawable icon) {
		this.iconView.setImageDrawable(icon);
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// The listener goes to the inner click target instead of this layout, so only taps on that
		// target reach it.
		this.clickTarget.setOnClickListener(onClickListener);
	}

	public void setText(String text) {
		this.labelView.setText(text);
	}
}
