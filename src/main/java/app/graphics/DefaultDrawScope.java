/*
 * Provides a fixed fallback DensityScope singleton: unspecified size, left-to-right layout, and a
 * density and font scale of 1. GraphicsContext starts with this instance until setScope replaces
 * it.
 */
package app.graphics;

import geometry.Size;
import unit.Densities;
import unit.Density;
import unit.LayoutDirection;

final class DefaultDrawScope implements DensityScope {
	public static final DefaultDrawScope INSTANCE = new DefaultDrawScope();
	private static final long DEFAULT_SIZE = Size.Companion.getUnspecified();
	private static final LayoutDirection LAYOUT_DIRECTION = LayoutDirection.Ltr;
	private static final Density DEFAULT_DENSITY = Densities.create(1.0F, 1.0F);

	private DefaultDrawScope() {
	}

	@Override
	public long getSize() {
		return DEFAULT_SIZE;
	}

	@Override
	public Density getDensity() {
		return DEFAULT_DENSITY;
	}

	@Override
	public LayoutDirection getLayoutDirection() {
		return LAYOUT_DIRECTION;
	}
}
