/*
 * A modifier node whose draw runs the current block on the canvas and then draws the content, so
 * the content lands on top; setBlock changes the block used by later draws.
 */
package app.graphics;

import androidx.compose.ui.Modifier;

import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import ui.node.DrawingNode;

import kotlin.jvm.functions.Function1;

public final class DrawNode extends Modifier.Node implements DrawingNode {

	private Function1 block;

	public DrawNode(Function1 block) {
		this.block = block;
	}

	public final void setBlock(Function1 block) {
		this.block = (Function1)block;
	}

	@Override
	public void draw(ContentDrawScope canvas) {
		this.block.invoke(canvas);
		canvas.drawContent();
	}
}
