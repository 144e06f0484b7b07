/*
 * Declares the base contract for a chart series. It covers entry lookup by x value, x and y, index
 * or entry, value display and formatting, x and y bounds, and line, circle, dash and fill styling.
 * Each of the other series interfaces here extends it directly or through the chain, so code
 * holding any of them can read these members.
 */
package chart.data;

import chart.entry.Entry;
import chart.entry.EntryLookup;
import chart.format.ValueFormatter;
import chart.style.FillStyles;
import chart.style.LineStyles;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import java.util.List;

public interface DataSet {
    public int getColor(int index);
    public void setFormatter(ValueFormatter formatter);
    public Typeface getValueTypeface();
    public boolean isDrawValues();
    /**
     * The rounding mode from EntryLookup decides which entry is returned when no entry sits
     * exactly at the given x value.
     */
    public Entry getEntryForXValue(float xValue, float yValue, EntryLookup.Rounding rounding);
    public int getEntryIndex(int index);
    /**
     * Returns a raw List, so callers must cast its elements themselves.
     */
    public List getValues();
    /**
     * Takes an x range from startX to endX, separate from the whole-series bounds reported by the
     * getXMin, getXMax, getYMin and getYMax accessors below.
     */
    public void calcMinMax(float startX, float endX);
    public List getEntriesForXValue(float xValue);
    public void notifyDataSetChanged();
    public float getYMax();
    public boolean isHighlightEnabled();
    public LineStyles.Mode getMode();
    public int getCircleHoleColor();
    public int getCircleColor();
    public boolean isDrawCircles();
    public int getEntryPosition(Entry entry);
    public void setDrawValues(boolean size);
    public float getLineWidth();
    public float getCircleRadius();
    public DashPathEffect getDashPathEffect();
    public Entry getEntryForXY(float xValue, float yValue);
    public FillStyles.FillFormatter getFillFormatter();
    public boolean isVisible();
    public String getLabel();
    public float getValueTextSize();
    public float getYMin();
    public ValueFormatter getValueFormatter();
    public float getXMax();
    public Entry getEntryForIndex(int index);
    public float getXMin();
}
