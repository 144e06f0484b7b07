package ch.welvemex.novaalert.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Round progress of a triggered alert in three steps (upload or localization, triggering, final
 * phase): a ring filled by current step / 3 in the progress colour around the icon of the phase.
 * Without the progress ring only the icon is drawn.
 */
public class CircularProgressStepper extends View {

    private static final int STEP_COUNT = 3;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    private Drawable image;
    private int currentStep = 0;
    private int imageMargin = 0;
    private boolean progressVisible = true;

    public CircularProgressStepper(Context context) {
        this(context, null);
    }

    public CircularProgressStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x33000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        setProgressStrokeWidth((int) (4 * getResources().getDisplayMetrics().density));
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setImageSource(int resId) {
        image = AppCompatResources.getDrawable(getContext(), resId);
        invalidate();
    }

    /**
     * Steps above the last one count as the last one.
     */
    public void setCurrentStep(int step) {
        currentStep = Math.max(0, Math.min(step, STEP_COUNT));
        invalidate();
    }

    public void setIsProgressVisible(boolean visible) {
        progressVisible = visible;
        invalidate();
    }

    public void setProgressStrokeWidth(int width) {
        trackPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setImageMargin(int margin) {
        imageMargin = margin;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        float inset = progressPaint.getStrokeWidth() / 2f;
        ring.set(left + inset, top + inset, left + size - inset, top + size - inset);
        if (progressVisible) {
            canvas.drawArc(ring, 0f, 360f, false, trackPaint);
            canvas.drawArc(ring, -90f, 360f * currentStep / STEP_COUNT, false, progressPaint);
        }
        if (image != null) {
            int margin = imageMargin;
            image.setBounds((int) left + margin, (int) top + margin, (int) (left + size) - margin, (int) (top + size) - margin);
            image.draw(canvas);
        }
    }
}
