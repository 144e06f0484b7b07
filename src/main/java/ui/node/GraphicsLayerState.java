/*
 * Holds nine graphics-layer values: scale, alpha, translation, shadow elevation, Z rotation,
 * camera distance and transform origin. updateFrom fills them from a c_2 scope. copyFrom copies
 * them from another instance. isSameAs compares all nine, which lets a caller detect whether a new
 * snapshot differs from the last one kept. A new instance starts with scale 1, camera distance 8,
 * the other floats at 0, and transformOrigin set from f_2.b.a() in the constructor.
 */
package ui.node;

import androidx.compose.ui.graphics.c_2;
import androidx.compose.ui.graphics.f_2;

final class GraphicsLayerState {
    private float alpha;
    private float cameraDistance = 8.0f;
    private float rotationZ;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float shadowElevation;
    private float translationX;
    private float translationY;
    /**
     * Packed into a long and compared only through f_2.e, never with ==.
     */
    private long transformOrigin;

    public final boolean isSameAs(GraphicsLayerState graphicsLayerState) {
        // The floats are compared with ==. A NaN field therefore never matches, even against
        // itself, while 0.0f and -0.0f count as equal.
        return this.scaleX == graphicsLayerState.scaleX && this.scaleY == graphicsLayerState.scaleY && this.alpha == graphicsLayerState.alpha && this.translationX == graphicsLayerState.translationX && this.translationY == graphicsLayerState.translationY && this.shadowElevation == graphicsLayerState.shadowElevation && this.rotationZ == graphicsLayerState.rotationZ && this.cameraDistance == graphicsLayerState.cameraDistance && f_2.e(this.transformOrigin, graphicsLayerState.transformOrigin);
    }

    public final void copyFrom(GraphicsLayerState graphicsLayerState) {
        this.scaleX = graphicsLayerState.scaleX;
        this.scaleY = graphicsLayerState.scaleY;
        this.alpha = graphicsLayerState.alpha;
        this.translationX = graphicsLayerState.translationX;
        this.translationY = graphicsLayerState.translationY;
        this.shadowElevation = graphicsLayerState.shadowElevation;
        this.rotationZ = graphicsLayerState.rotationZ;
        this.cameraDistance = graphicsLayerState.cameraDistance;
        this.transformOrigin = graphicsLayerState.transformOrigin;
    }

    /**
     * Overwrites all nine fields, so nothing from the previous state survives.
     */
    public final void updateFrom(c_2 scope) {
        this.scaleX = scope.o();
        this.scaleY = scope.H();
        this.alpha = scope.D();
        this.translationX = scope.A();
        this.translationY = scope.F();
        this.shadowElevation = scope.s();
        this.rotationZ = scope.v();
        this.cameraDistance = scope.C();
        this.transformOrigin = scope.e1();
    }

    public GraphicsLayerState() {
        this.transformOrigin = f_2.b.a();
    }
}
