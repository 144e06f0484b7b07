/*
 * Adds a shadow layer to a modifier, but returns the modifier unchanged when elevation is zero or
 * below and clipping is off.
 */
package app.graphics;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ShadowGraphicsLayerElement;

import drawing.ShadowColors;
import drawing.Shape;
import drawing.Shapes;
import unit.Dp;

public abstract class ShadowModifiersKt {
	public static final Modifier shadow(Modifier modifier, float elevation, Shape shape, boolean clip, long ambientColor, long spotColor) {
		return Dp.compare(elevation, Dp.of(0)) <= 0 && !clip ? modifier : modifier.then(new ShadowGraphicsLayerElement(elevation, shape, clip, ambientColor, spotColor, null));
	}

	/**
	 * Fills in a default for each argument whose bit is set in mask: 2 for shape, 4 for clip, 8
	 * for ambient colour and 16 for spot colour. A defaulted clip is true only for positive
	 * elevation, so 4 dp with bit 4 set clips and 0 dp does not.
	 */
	public static Modifier shadow$default(Modifier modifier, float elevation, Shape shape, boolean clip, long ambientColor, long spotColor, int mask, Object marker) {
		if ((mask & 2) != 0) {
			shape = Shapes.defaultShape();
		}

		if ((mask & 4) != 0) {
			clip = false;
			if (Dp.compare(elevation, Dp.of(0)) > 0) {
				clip = true;
			}
		}

		if ((mask & 8) != 0) {
			ambientColor = ShadowColors.defaultColor();
		}

		if ((mask & 16) != 0) {
			spotColor = ShadowColors.defaultColor();
		}

		return shadow(modifier, elevation, shape, clip, ambientColor, spotColor);
	}


}
