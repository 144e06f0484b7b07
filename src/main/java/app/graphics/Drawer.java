/*
 * A modifier element that draws itself onto a content draw scope.
 */
package app.graphics;

import androidx.compose.ui.Modifier;

import androidx.compose.ui.graphics.drawscope.ContentDrawScope;

public interface Drawer extends Modifier.Element {
	
	public void draw(ContentDrawScope canvas);
}
