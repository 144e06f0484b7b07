// Stand-in for vipulasri's TimelineView (library not served by any registry): one row of a
// vertical timeline, a marker with a line above it to the previous row and below it to the next.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    /** Line types given to initLine: both lines, none above (first row), none below (last row); 3: none. */
    private static final int NORMAL = 0;
    private static final int START = 1;
    private static final int END = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Drawable marker;
    private int markerColor = Color.GRAY;
    private int lineColor = Color.LTGRAY;
    private boolean drawStartLine = true;
    private boolean drawEndLine = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** The drawable shown as marker; without one, a circle in the marker colour is drawn. */
    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    /** Colour (an ARGB value) of the circle drawn when no marker drawable is set. */
    public void setMarkerColor(int color) {
        this.markerColor = color;
        invalidate();
    }

    public void initLine(int viewType) {
        drawStartLine = viewType == NORMAL || viewType == END;
        drawEndLine = viewType == NORMAL || viewType == START;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float size = Math.min(getWidth(), 24 * density);
        float half = size / 2;
        paint.setColor(lineColor);
        paint.setStrokeWidth(2 * density);
        if (drawStartLine) {
            canvas.drawLine(cx, 0, cx, cy - half, paint);
        }
        if (drawEndLine) {
            canvas.drawLine(cx, cy + half, cx, getHeight(), paint);
        }
        if (marker != null) {
            marker.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
            marker.draw(canvas);
        } else {
            paint.setColor(markerColor);
            canvas.drawCircle(cx, cy, half, paint);
        }
    }
}
