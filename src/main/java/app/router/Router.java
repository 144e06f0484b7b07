/*
 * Exposes a static accessor for the instance returned by GattOperation.Companion.getInstance().
 */
package app.router;

public abstract class Router {
    public static final GattOperation getNavigator() {
        return GattOperation.Companion.getInstance();
    }
}
