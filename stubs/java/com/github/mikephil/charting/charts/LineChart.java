// Stand-in for MPAndroidChart's LineChart (library not served by any registry): a View that
// holds LineData and draws its lines, fills and circles, the axes, limit lines, legend and
// description plainly on a Canvas. Touch, scaling and highlighting are stored, not acted on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineChart extends View {

    private static final int LABEL_COUNT = 5;

    private LineData data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final RectF contentRect = new RectF();
    private final XAxisRenderer rendererXAxis = new XAxisRenderer(contentRect);
    private float[] viewPortOffsets;
    private boolean touchEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return data;
    }

    /** Takes up changed data: legend entries and plot area are worked out again. */
    public void notifyDataSetChanged() {
        List<LegendEntry> entries = new ArrayList<>();
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                entries.add(new LegendEntry(set.getLabel(), set.getColor()));
            }
        }
        legend.computeEntries(entries);
        calculateOffsets();
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxisRenderer getRendererXAxis() {
        return rendererXAxis;
    }

    /** Fixed distances in pixels between the view's edges and the plot area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
        calculateOffsets();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setDrawBorders(boolean drawBorders) {
        this.drawBorders = drawBorders;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    private float dp(float value) {
        return value * density;
    }

    private void calculateOffsets() {
        float w = getWidth(), h = getHeight();
        if (viewPortOffsets != null) {
            contentRect.set(viewPortOffsets[0], viewPortOffsets[1], w - viewPortOffsets[2], h - viewPortOffsets[3]);
            return;
        }
        float left = dp(10), top = dp(10), right = dp(10), bottom = dp(10);
        if (showsLabels(axisLeft)) {
            left += labelWidth(axisLeft);
        }
        if (showsLabels(axisRight)) {
            right += labelWidth(axisRight);
        }
        if (showsLabels(xAxis)) {
            paint.setTextSize(dp(xAxis.getTextSize()));
            float height = paint.getFontSpacing() + dp(4);
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += height;
            } else {
                top += height;
            }
        }
        if (legend.isEnabled() && legend.getEntries().length > 0) {
            paint.setTextSize(dp(legend.getTextSize()));
            bottom += legendLines(w) * (paint.getFontSpacing() + dp(2)) + dp(4);
        }
        contentRect.set(left, top, Math.max(left, w - right), Math.max(top, h - bottom));
    }

    private static boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float labelWidth(YAxis axis) {
        float[] range = yRange(axis);
        paint.setTextSize(dp(axis.getTextSize()));
        return Math.max(paint.measureText(format(range[0])), paint.measureText(format(range[1]))) + dp(4);
    }

    private static String format(float value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e9) {
            return Long.toString((long) value);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /** x range: the axis limits where set, else the data's. */
    private float[] xRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                if (!set.getEntries().isEmpty()) {
                    min = Math.min(min, set.getXMin());
                    max = Math.max(max, set.getXMax());
                }
            }
        }
        return limits(xAxis, min, max);
    }

    /** y range of one side: the axis limits where set, else the data of the sets on that side. */
    private float[] yRange(YAxis axis) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int pass = 0; pass < 2 && min > max; pass++) {
            if (data == null) {
                break;
            }
            for (ILineDataSet set : data.getDataSets()) {
                // A side without data sets scales by the other side's data.
                if (!set.getEntries().isEmpty() && (pass == 1 || set.getAxisDependency() == axis.getAxisDependency())) {
                    min = Math.min(min, set.getYMin());
                    max = Math.max(max, set.getYMax());
                }
            }
        }
        return limits(axis, min, max);
    }

    private static float[] limits(AxisBase axis, float dataMin, float dataMax) {
        if (dataMin > dataMax) {
            dataMin = 0;
            dataMax = 1;
        }
        float min = axis.getAxisMinimum(dataMin);
        float max = axis.getAxisMaximum(dataMax);
        if (max <= min) {
            max = min + 1;
        }
        return new float[]{min, max};
    }

    private float xPixel(float x, float[] range) {
        return contentRect.left + (x - range[0]) / (range[1] - range[0]) * contentRect.width();
    }

    private float yPixel(float y, float[] range, YAxis axis) {
        float fraction = (y - range[0]) / (range[1] - range[0]);
        return axis.isInverted() ? contentRect.top + fraction * contentRect.height()
                : contentRect.bottom - fraction * contentRect.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculateOffsets();
        float[] xr = xRange();
        float[] leftRange = yRange(axisLeft);
        float[] rightRange = yRange(axisRight);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentRect, paint);
        }
        drawXAxis(canvas, xr);
        drawYAxis(canvas, axisLeft, leftRange);
        drawYAxis(canvas, axisRight, rightRange);
        if (xAxis.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, xr);
        }
        if (data != null) {
            canvas.save();
            canvas.clipRect(contentRect);
            for (ILineDataSet set : data.getDataSets()) {
                boolean left = set.getAxisDependency() == YAxis.AxisDependency.LEFT;
                drawDataSet(canvas, set, xr, left ? leftRange : rightRange, left ? axisLeft : axisRight);
            }
            canvas.restore();
        }
        if (!xAxis.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, xr);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(Color.BLACK);
            canvas.drawRect(contentRect, paint);
        }
        drawLegend(canvas);
        drawDescription(canvas);
    }

    private void drawXAxis(Canvas canvas, float[] range) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? contentRect.bottom : contentRect.top;
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= LABEL_COUNT; i++) {
            float value = range[0] + (range[1] - range[0]) * i / LABEL_COUNT;
            float x = xPixel(value, range);
            if (xAxis.isDrawGridLinesEnabled()) {
                stroke(xAxis.getGridColor(), dp(1));
                canvas.drawLine(x, contentRect.top, x, contentRect.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                text(xAxis.getTextColor());
                float y = bottom ? axisY + dp(2) + paint.getTextSize() : axisY - dp(4);
                canvas.drawText(format(value), x, y, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            stroke(xAxis.getAxisLineColor(), dp(xAxis.getAxisLineWidth()));
            canvas.drawLine(contentRect.left, axisY, contentRect.right, axisY, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float axisX = left ? contentRect.left : contentRect.right;
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i <= LABEL_COUNT; i++) {
            float value = range[0] + (range[1] - range[0]) * i / LABEL_COUNT;
            float y = yPixel(value, range, axis);
            if (axis.isDrawGridLinesEnabled()) {
                stroke(axis.getGridColor(), dp(1));
                canvas.drawLine(contentRect.left, y, contentRect.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                text(axis.getTextColor());
                canvas.drawText(format(value), left ? axisX - dp(4) : axisX + dp(4), y + paint.getTextSize() / 3, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            stroke(axis.getAxisLineColor(), dp(axis.getAxisLineWidth()));
            canvas.drawLine(axisX, contentRect.top, axisX, contentRect.bottom, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** Limit lines are drawn whether or not the x axis itself is shown. */
    private void drawLimitLines(Canvas canvas, float[] range) {
        for (LimitLine line : xAxis.getLimitLines()) {
            float x = xPixel(line.getLimit(), range);
            if (x < contentRect.left || x > contentRect.right) {
                continue;
            }
            stroke(line.getLineColor(), dp(line.getLineWidth()));
            canvas.drawLine(x, contentRect.top, x, contentRect.bottom, paint);
            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                text(line.getTextColor());
                paint.setTextSize(dp(line.getTextSize()));
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), x - dp(4), contentRect.top + paint.getTextSize() + dp(2), paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float[] xr, float[] yr, YAxis axis) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < entries.size(); i++) {
            float x = xPixel(entries.get(i).getX(), xr);
            float y = yPixel(entries.get(i).getY(), yr, axis);
            if (i == 0) {
                line.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float midX = (prevX + x) / 2;
                line.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                line.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (set.isDrawFilled()) {
            Path fill = new Path(line);
            fill.lineTo(prevX, contentRect.bottom);
            fill.lineTo(xPixel(entries.get(0).getX(), xr), contentRect.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) contentRect.left, (int) contentRect.top, (int) contentRect.right, (int) contentRect.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
        }
        if (set.getLineWidth() > 0) {
            stroke(set.getColor(), dp(set.getLineWidth()));
            canvas.drawPath(line, paint);
        }
        for (Entry e : entries) {
            float x = xPixel(e.getX(), xr);
            float y = yPixel(e.getY(), yr, axis);
            if (set.isDrawCircles()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                if (set.getCircleHoleRadius() > 0 && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(x, y, dp(set.getCircleHoleRadius()), paint);
                }
            }
            if (set.isDrawValues()) {
                text(set.getColor());
                paint.setTextSize(dp(9));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(format(e.getY()), x, y - dp(5), paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    /** Number of rows the legend needs in the given width. */
    private int legendLines(float width) {
        int lines = 1;
        float x = dp(10);
        float square = paint.getTextSize();
        for (LegendEntry entry : legend.getEntries()) {
            float w = square + dp(4) + paint.measureText(label(entry)) + dp(10);
            if (legend.isWordWrapEnabled() && x + w > width - dp(10) && x > dp(10)) {
                lines++;
                x = dp(10);
            }
            x += w;
        }
        return lines;
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled() || legend.getEntries().length == 0) {
            return;
        }
        paint.setTextSize(dp(legend.getTextSize()));
        float rowHeight = paint.getFontSpacing() + dp(2);
        float square = paint.getTextSize();
        float x = dp(10);
        float y = getHeight() - dp(4) - legendLines(getWidth()) * rowHeight;
        for (LegendEntry entry : legend.getEntries()) {
            String label = label(entry);
            float w = square + dp(4) + paint.measureText(label) + dp(10);
            if (legend.isWordWrapEnabled() && x + w > getWidth() - dp(10) && x > dp(10)) {
                x = dp(10);
                y += rowHeight;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(entry.formColor);
            canvas.drawRect(x, y + dp(2), x + square, y + dp(2) + square, paint);
            text(legend.getTextColor());
            canvas.drawText(label, x + square + dp(4), y + square, paint);
            x += w;
        }
    }

    private static String label(LegendEntry entry) {
        return entry.label != null ? entry.label : "";
    }

    private void drawDescription(Canvas canvas) {
        String text = description.getText();
        if (!description.isEnabled() || text == null || text.isEmpty()) {
            return;
        }
        text(description.getTextColor());
        paint.setTextSize(dp(description.getTextSize()));
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, getWidth() - dp(10), getHeight() - dp(10), paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void stroke(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    private void text(int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }
}
