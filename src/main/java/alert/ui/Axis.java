package alert.ui;

/**
 * The two axes, X and Y. Declaration order fixes ordinal().
 */
public enum Axis {
    AxisX,
    AxisY;

}
