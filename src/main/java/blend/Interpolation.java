/*
 * Static helpers for blending drawing values: a float fallback for NaN, interpolation between two
 * brushes, and alpha scaling of a packed color.
 */
package blend;

import interp.Discrete;

import kotlin.jvm.functions.Function0;

import graphics.Color2;
import graphics.ColorLerp;
import graphics.Fill;

public abstract class Interpolation {
    public static final float floatOrDefault(float f, Function0 function0) {
        return floatIfNaN(f, function0);
    }

    private static final float floatIfNaN(float f, Function0 function0) {
        // The supplier is invoked only when f is NaN.
        return Float.isNaN(f) ? ((Number) function0.invoke()).floatValue() : f;
    }

    public static final Brush lerpBrush(Brush brush, Brush brush2, float fraction) {
        // If neither brush is a FillStyle, their colors are lerped. If both are, the fills go
        // through Discrete.lerp and the alphas are lerped linearly. If exactly one is, the brushes
        // themselves go through Discrete.lerp.
        return ((brush instanceof FillStyle) || (brush2 instanceof FillStyle)) ? (brush instanceof FillStyle && (brush2 instanceof FillStyle)) ? Brush.Companion.ofFill((Fill) Discrete.lerp(((FillStyle) brush).getFill(), ((FillStyle) brush2).getFill(), fraction), util.MathUtils.lerp(brush.getAlpha(), brush2.getAlpha(), fraction)) : (Brush) Discrete.lerp(brush, brush2, fraction) : Brush.Companion.ofColor(ColorLerp.lerp(brush.getColor(), brush2.getColor(), fraction));
    }

    public static final long multiplyAlpha(long j, float f) {
        // NaN or f >= 1 returns j unchanged; otherwise alpha is scaled, so alpha 0.8 with f 0.5
        // gives 0.4.
        return (Float.isNaN(f) || f >= 1.0f) ? j : Color2.copyWithDefaults(j, Color2.getAlpha(j) * f, 0.0f, 0.0f, 0.0f, 14, null);
    }
}
