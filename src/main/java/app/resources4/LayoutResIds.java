package app.resources4;

/**
 * Integer constants holding three layout resource identifiers.
 */
public abstract class LayoutResIds {

    public static final int layoutFirst = 0x7f040038;
    public static final int layoutSecond = 0x7f0402b8;

    public static final int layoutThird = 0x7f0403ca;

}
