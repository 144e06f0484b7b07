/*
 * Holds one int id constant, assigned once in the static initializer.
 */
package app.ids.secondary;

public abstract class ResourceIdsC {

    public static final int titleId;

    static {
        titleId = 2131951911;
    }
}
