/*
 * Translates a shape's draw operation into calls on an OutlineBuilder. applyBounds passes the
 * shape's width and height, and applyCommand picks the rectangle, path or rounded-rectangle setter
 * by the operation's runtime type.
 */
package app.shape;

import r0.CornerRadiusFactory;
import r0.PointFactory;
import r0.RoundRect;
import r0.SizeFactory;
import s0.DrawOperation;
import u0.ShapeSource;

public abstract class DrawCommands {

    public static final void applyBounds(ShapeSource shapeSource, OutlineBuilder outlineBuilder) {
        outlineBuilder.setBounds(shapeSource.getShape().getWidth(), shapeSource.getShape().getHeight());
    }

    /**
     * Rectangles are passed as a top-left point plus a size built from width and height. A rounded
     * rectangle that already carries a path is set as that path, otherwise as point, size and one
     * corner radius. Operations of any other type set nothing.
     */
    public static final void applyCommand(OutlineBuilder outlineBuilder, DrawOperation command) {
        if (command instanceof DrawOperation.RectOperation) {
            DrawOperation.RectOperation rectOperation = (DrawOperation.RectOperation) command;
            outlineBuilder.setRect(
                PointFactory.of(rectOperation.getRect().getLeft(), rectOperation.getRect().getTop()),
                SizeFactory.of(rectOperation.getRect().getWidth(), rectOperation.getRect().getHeight())
            );
        } else if (command instanceof DrawOperation.PathOperation) {
            outlineBuilder.setPath(((DrawOperation.PathOperation) command).getPath());
        } else if (command instanceof DrawOperation.RoundRectOperation) {
            DrawOperation.RoundRectOperation roundRectOperation = (DrawOperation.RoundRectOperation) command;
            if (roundRectOperation.getPath() != null) {
                outlineBuilder.setPath(roundRectOperation.getPath());
            } else {
                RoundRect rect = roundRectOperation.getRoundRect();
                outlineBuilder.setRoundRect(
                    PointFactory.of(rect.getLeft(), rect.getTop()),
                    SizeFactory.of(rect.getWidth(), rect.getHeight()),
                    CornerRadiusFactory.of(rect.getRadius())
                );
            }
        }
    }
}
