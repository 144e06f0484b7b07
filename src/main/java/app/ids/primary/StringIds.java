/*
 * Holds one int id constant, assigned once in the static initializer.
 */
package app.ids.primary;

public abstract class StringIds {

    public static final int stringId;

    static {
        stringId = 2131100530;
    }
}
