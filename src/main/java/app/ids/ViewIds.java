/*
 * Holds three public int constants, each assigned once in the static initializer block.
 */
package app.ids;

public abstract class ViewIds {
  public static final int viewIdOne;

  public static final int viewIdTwo;

  public static final int viewIdThree;

  static {
    viewIdOne = 2131296742;
    viewIdTwo = 2131297292;
    viewIdThree = 2131297596;
  }
}
