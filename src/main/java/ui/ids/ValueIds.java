/*
 * Holds a single integer constant naming the snap distance value.
 */
package ui.ids;

public abstract class ValueIds {
    public static final int snapDistanceValue = 2131165345;
}
