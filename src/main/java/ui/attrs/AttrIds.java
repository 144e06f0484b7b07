/*
 * Plain int constants and five int arrays with no behavior. ATTRS_PRIMARY has eleven entries, the
 * same count as the 0–10 range of the STATE_ constants. ATTRS_SECONDARY and ATTRS_TERTIARY have
 * four entries each, like the KIND_ range 0–3.
 */
package ui.attrs;

/** Attribute id arrays and the indexes into them. */
public abstract class AttrIds {

   public static final int STATE_TWO = 2;

   public static final int STATE_ZERO = 0;

   public static final int STATE_ONE = 1;

   /**
    * Same value as STATE_TWO, so either name selects position 2.
    */
   public static final int STATE_TWO_B = 2;

   public static final int STATE_THREE = 3;

   public static final int STATE_FOUR = 4;

   public static final int STATE_FIVE = 5;

   public static final int STATE_SIX = 6;

   public static final int STATE_SEVEN = 7;

   public static final int STATE_EIGHT = 8;

   public static final int STATE_NINE = 9;

   public static final int STATE_TEN = 10;

   public static final int KIND_ZERO = 0;

   public static final int KIND_ONE = 1;

   public static final int KIND_TWO = 2;

   public static final int KIND_THREE = 3;

   public static final int SIZE_ONE = 1;

   public static final int SIZE_TWO = 2;

   public static final int SIZE_THREE = 3;

   public static final int FLAG_ZERO = 0;

   public static final int GRAVITY_ZERO = 0;

   public static final int GRAVITY_ONE = 1;


   /**
    * Any lookup by position into these arrays depends on the entry order staying exactly as
    * written.
    */
   public static final int[] ATTRS_PRIMARY = new int[]{16842960, 2130968999, 2130969067, 2130969080, 2130969279, 2130969598, 2130969599, 2130969600,
           2130969601, 2130969602, 2130969648};

   public static final int[] ATTRS_SECONDARY = new int[]{16842755, 16843245, 2130968647, 2130969548};

   public static final int[] ATTRS_TERTIARY = new int[]{16844014, 2130968578, 2130969477, 2130970009};

   /**
    * A single entry, so only index 0 is valid.
    */
   public static final int[] ATTRS_QUATERNARY = new int[]{2130969777};

   /**
    * Three entries, so valid indexes are 0 to 2.
    */
   public static final int[] ATTRS_QUINARY = new int[]{16842753, 16842960, 2130969655};


}
