/*
 * Holds a single integer constant naming the snap-type attribute.
 */
package ui.ids;

public abstract class AttrIds {
    public static final int snapTypeAttr = 2130969036;
}
