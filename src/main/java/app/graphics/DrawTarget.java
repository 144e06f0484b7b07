/*
 * A drawing node that can be asked to redraw through invalidate.
 */
package app.graphics;

import ui.node.DrawingNode;

public interface DrawTarget extends DrawingNode {
	
	public void invalidate();

}
