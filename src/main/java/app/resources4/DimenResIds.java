/*
 * Integer constants holding two dimension resource identifiers.
 */
package app.resources4;

public abstract class DimenResIds {

    public static final int dimenFirst = 0x7f070090;
    public static final int dimenSecond = 0x7f070091;

}
