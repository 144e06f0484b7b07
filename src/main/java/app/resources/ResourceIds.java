/*
 * Holds one layout resource id constant, assigned in a static initializer.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int layoutResId;

    static {
        layoutResId = 2131297594;
    }
}
