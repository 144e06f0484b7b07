/*
 * Sets an Android Outline's path through a shared singleton; only an AndroidPathProvider can
 * supply the platform Path, and any other provider raises UnsupportedOperationException.
 */
package app.shape;

import android.graphics.Outline;

import s0.AndroidPathProvider;
import s0.PathProvider;

public final class OutlinePathSetter {
    public static final OutlinePathSetter INSTANCE = new OutlinePathSetter();

    private OutlinePathSetter() {}

    public final void applyPath(Outline outline, PathProvider pathProvider) {
        if (!(pathProvider instanceof AndroidPathProvider)) {
            throw new UnsupportedOperationException(
                "Unable to obtain android.graphics.Path"
            );
        }
        outline.setPath(((AndroidPathProvider) pathProvider).getPath());
    }
}
