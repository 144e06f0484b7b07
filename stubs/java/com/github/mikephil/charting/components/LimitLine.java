// Stand-in for MPAndroidChart's LimitLine (library not served by any registry): a vertical line
// at an x value, with a label.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {

    /** Where the label sits; this stand-in draws it left of the line's top end. */
    public enum LimitLabelPosition {
        LEFT_TOP
    }

    private final float limit;
    private final String label;
    private int lineColor = Color.rgb(237, 91, 91);
    private float lineWidth = 2f;
    private int textColor = Color.BLACK;
    private float textSize = 13f;
    private LimitLabelPosition labelPosition = LimitLabelPosition.LEFT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() { return limit; }
    public String getLabel() { return label; }
    public int getLineColor() { return lineColor; }
    public float getLineWidth() { return lineWidth; }
    public int getTextColor() { return textColor; }
    public float getTextSize() { return textSize; }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /** Width in dp. */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** Size in dp. */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setLabelPosition(LimitLabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }
}
