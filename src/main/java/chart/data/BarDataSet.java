/*
 * Declares the bar-series contract, adding stack colours and size, bar border, shadow and spacing,
 * fill, highlight dash and alpha, and axis dependency on top of the line-series accessors.
 */
package chart.data;

import chart.entry.YAxisBase;
import chart.format.Fill;

import android.graphics.DashPathEffect;

/**
 * Sits at the end of the chain BarDataSet, LineDataSet, ScatterDataSet, DataSetBase, DataSet, so
 * an implementation must provide every accessor along that chain.
 */
public interface BarDataSet extends LineDataSet {

    public int getStackedColor(int position);

    public boolean isStacked();

    public float getBarBorderWidth();

    public boolean isDrawBarShadow();

    public boolean isDrawBarBorder();

    public int getStackSize();

    public Fill getFill();

    public boolean isDrawBorders();

    public int getBarBorderColor();

    public float getBarSpace();

    public DashPathEffect getHighlightDashPath();

    public float getHighlightAlpha();

    public YAxisBase.AxisDependency getAxisDependency();

}
