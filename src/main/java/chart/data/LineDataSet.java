/*
 * Declares the line-series contract: fill colour, alpha and drawable, cubic intensity, and whether
 * the area is filled.
 */
package chart.data;

import android.graphics.drawable.Drawable;

public interface LineDataSet extends ScatterDataSet {

    public int getFillColor();

    public int getFillAlpha();

    public float getCubicIntensity();

    public Drawable getFillDrawable();

    public boolean isDrawFilled();

}
