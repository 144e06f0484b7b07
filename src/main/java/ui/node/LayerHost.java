/*
 * Declares what a layer host provides: drawing onto a canvas or a draw scope, forward and inverse
 * matrix transforms, bounds and offset mapping, move and resize by packed long values,
 * display-list update and discard, hit testing and destruction.
 */
package ui.node;

import androidx.compose.ui.graphics.d_2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import ui.canvas.Canvas;
import ui.geometry.MutableRect;
import ui.layer.GraphicsLayer;

public interface LayerHost {
    void destroy();

    void mapBounds(MutableRect rect, boolean z);

    long mapOffset(long j, boolean z);

    void invalidate();

    void drawCanvas(Canvas canvas, GraphicsLayer drawContext);

    void transform(float[] matrix);

    boolean isInLayer(long j);

    void resize(long j);

    void drawLayer(d_2 scope);

    void updateDisplayList(Function2 function2, Function0 function0);

    void inverseTransform(float[] matrix);

    void move(long j);

    void discardDisplayList();
}
