/*
 * Declares the scatter-series contract: shape size, dash path, and whether shapes and circle holes
 * are drawn.
 */
package chart.data;

import android.graphics.DashPathEffect;

public interface ScatterDataSet extends DataSetBase {

    public DashPathEffect getScatterDashPath();

    public boolean isDrawScatterShape();

    public boolean isDrawCircleHole();

    public float getScatterShapeSize();

}
