/*
 * Holds two consecutive int id constants, both assigned in the static initializer.
 */
package app.ids.secondary;

public abstract class ResourceIdsB {

    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131099713;
        secondId = 2131099714;
    }
}
