// Stand-in for MPAndroidChart's XAxisRenderer (library not served by any registry): here only
// reports the area in which LineChart draws its grid and data.
package com.github.mikephil.charting.renderer;

import android.graphics.RectF;

public class XAxisRenderer {

    private final RectF contentRect;

    public XAxisRenderer(RectF contentRect) {
        this.contentRect = contentRect;
    }

    /** The plot area in pixels of the chart view (a copy). */
    public RectF getGridClippingRect() {
        return new RectF(contentRect);
    }
}
