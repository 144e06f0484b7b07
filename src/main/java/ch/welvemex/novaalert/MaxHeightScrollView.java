/*
 * Caps a ScrollView's height at maxHeight pixels. The value comes from the first attribute of the
 * MaxHeightScrollView styleable and falls back to 200 pixels; onMeasure applies the cap on every
 * measure pass.
 */
package ch.welvemex.novaalert;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {

	private final int defaultHeight = 200;
	/**
	 * Stays 0 in edit mode, because init is skipped there; the measure spec below then caps the
	 * height at 0. The one-argument constructor uses defaultHeight.
	 */
	private int maxHeight;

	public MaxHeightScrollView(Context context) {
		super(context);
		maxHeight = defaultHeight;
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()){
			init(context, attrs);
		}
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()){
			init(context, attrs);
		}
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		if (!isInEditMode()){
			init(context, attrs);
		}
	}

	/**
	 * Reads styleable index 0 as a pixel size, so the 200 default is raw pixels, not
	 * density-scaled. With null attrs, maxHeight is left unchanged. The TypedArray must be
	 * recycled after reading.
	 */
	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
			maxHeight = a.getDimensionPixelSize(0, defaultHeight);
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is discarded and replaced by AT_MOST maxHeight, even when the
		// parent demanded an exact size. With maxHeight 200, content 500 pixels tall is measured
		// at 200 and scrolls, while content 120 tall stays 120.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
