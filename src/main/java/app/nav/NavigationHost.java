/*
 * Describes a navigation container that exposes its state and title and can be reset.
 */
package app.nav;

public interface NavigationHost {
    c8.NavigationState getState();
    String getTitle();
    void reset();
}
