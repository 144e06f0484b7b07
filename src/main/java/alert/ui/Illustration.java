/*
 * Declares eight constants naming illustrations, from List to Coffee, with no behaviour.
 */
package alert.ui;

public enum Illustration {
    List,
    EmptyFolder,
    Happy,
    Sleep,
    Route,
    Sad,
    Angry,
    Coffee
}
