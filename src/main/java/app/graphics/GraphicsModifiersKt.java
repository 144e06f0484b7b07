/*
 * Scale helpers that return the modifier unchanged when both factors are exactly 1, so no scale
 * layer is added.
 */
package app.graphics;

import androidx.compose.ui.Modifier;

public abstract class GraphicsModifiersKt {
	public static final Modifier scale(Modifier modifier, float scale) {
		return scaleXY(modifier, scale, scale);
	}

	public static final Modifier scaleXY(Modifier modifier, float scaleX, float scaleY) {
		return scaleX == 1.0F && scaleY == 1.0F ? modifier : androidx.compose.ui.draw.ScaleKt.scale(modifier, scaleX, scaleY);
	}

}
