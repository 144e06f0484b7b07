// Stand-in for record-view's RecordLockView (library not served by any registry): a padlock
// shown while recording; sliding the button up closes it and the recording goes on hands-free.
package com.devlomi.record_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RecordLockView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean locked;

    public RecordLockView(Context context) {
        this(context, null);
    }

    public RecordLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        float size = Math.min(w, h) * 0.6f;
        float left = (w - size) / 2, top = (h - size) / 2;
        paint.setStrokeWidth(size / 8);
        // Shackle: closed over the body when locked, raised when open.
        paint.setStyle(Paint.Style.STROKE);
        float lift = locked ? 0 : size / 5;
        canvas.drawArc(new RectF(left + size / 5, top - lift, left + size * 4 / 5, top + size * 3 / 5 - lift), 180, 180, false, paint);
        // Body.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(left, top + size * 2 / 5, left + size, top + size), size / 10, size / 10, paint);
    }
}
