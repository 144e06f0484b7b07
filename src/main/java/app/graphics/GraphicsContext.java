/*
 * Holds drawing state that is set from outside: a canvas, the current DrawBlock, an invalidate
 * callback and a DensityScope. The scope starts as DefaultDrawScope. Size, density, font scale and
 * layout direction are read from the current scope on every call, so setScope changes them at
 * once.
 */
package app.graphics;

import drawscope.ContentDrawScope;
import unit.Density;
import unit.LayoutDirection;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class GraphicsContext implements Density {

	private DensityScope scope = DefaultDrawScope.INSTANCE;
	private ContentDrawScope canvas;
	private DrawBlock block;
	private Function0 invalidateCallback;

	@Override
	public float getFontScale() {
		return scope.getDensity().getFontScale();
	}

	public final DrawBlock getBlock() {
		return block;
	}

	public final long getSize() {
		return this.scope.getSize();
	}

	@Override
	public float getDensity() {
		return this.scope.getDensity().getDensity();
	}

	public final LayoutDirection getLayoutDirection() {
		return this.scope.getLayoutDirection();
	}

	/**
	 * Builds a DrawBlock around onDraw and also makes it the current block, replacing any block
	 * set before.
	 */
	public final DrawBlock createBlock(Function1 onDraw) {
		DrawBlock node = new DrawBlock(onDraw);
		this.block = node;
		return node;
	}

	public final void setScope(DensityScope scope) {
		this.scope = scope;
	}

	public final void setCanvas(ContentDrawScope canvas) {
		this.canvas = canvas;
	}

	public final void setBlock(DrawBlock block) {
		this.block = block;
	}

	public final void setInvalidateCallback(Function0 callback) {
		this.invalidateCallback = callback;
	}
}
