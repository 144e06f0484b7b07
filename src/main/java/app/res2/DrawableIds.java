/*
 * Holds one drawable resource ID, assigned in a static initializer.
 */
package app.res2;

public abstract class DrawableIds {

    public static final int DRAWABLE_ID;

    static {
        DRAWABLE_ID = 2131230844;
    }
}
