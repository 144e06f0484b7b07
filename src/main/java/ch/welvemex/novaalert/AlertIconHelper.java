/*
 * Maps a numeric icon ID to an Android drawable resource ID, choosing between two parallel lookup
 * tables by theme. getAlertIcon is the public entry point and forwards to one of two tables. The
 * dark-theme table returns resources with a _neg suffix, and the light-theme table returns the
 * same names without it. Both tables accept the numbered icons 1 to 52 and three negative special
 * IDs. Every other value goes to a default drawable, so callers always get a resource ID back and
 * never have to handle a missing icon.
 */
package ch.welvemex.novaalert;

public class AlertIconHelper {
   /**
    * The three image IDs are negative, so they cannot clash with the numbered icons 1 to 52. They
    * are compile-time constants, which lets both switches use them as case labels. Any new special
    * ID must differ from every existing case value, or the switch will not compile.
    */
   public static final int LONE_WORKER_IMAGE_ID = -101;
   public static final int NO_CONNECTION_IMAGE_ID = -102;
   public static final int BATTERY_CRITICAL_IMAGE_ID = -100;
   /**
    * Neither table uses these two alert IDs as case labels, so passing -3 or -2 to getAlertIcon
    * returns the theme's default drawable.
    */
   public static final int LOW_BATTERY_ALERT_ID = -3;
   public static final int NO_CONNECTION_ALERT_ID = -2;

   /**
    * Only the darkTheme flag picks the table. For example, getAlertIcon(7, true) returns
    * alert_icon_7_neg and getAlertIcon(7, false) returns alert_icon_7. An iconId outside the
    * listed cases, such as 0 or 53, returns the theme's default drawable instead of failing.
    */
   public static int getAlertIcon(int iconId, boolean darkTheme) {
      if (darkTheme) {
         return getAlertIconDarkTheme(iconId);
      } else {
         return getAlertIconLightTheme(iconId);
      }
   }

   /**
    * Each case returns the _neg variant of the resource that the light-theme table returns for the
    * same ID. When you add an icon here, add the same case to getAlertIconLightTheme. Otherwise
    * that ID shows its icon in one theme and the default in the other.
    */
   private static int getAlertIconDarkTheme(int iconId) {
      switch (iconId) {
         case 1:
            return R.drawable.alert_icon_1_neg;
         case 2:
            return R.drawable.alert_icon_2_neg;
         case 3:
            return R.drawable.alert_icon_3_neg;
         case 4:
            return R.drawable.alert_icon_4_neg;
         case 5:
            return R.drawable.alert_icon_5_neg;
         case 6:
            return R.drawable.alert_icon_6_neg;
         case 7:
            return R.drawable.alert_icon_7_neg;
         case 8:
            return R.drawable.alert_icon_8_neg;
         case 9:
            return R.drawable.alert_icon_9_neg;
         case 10:
            return R.drawable.alert_icon_10_neg;
         case 11:
            return R.drawable.alert_icon_11_neg;
         case 12:
            return R.drawable.alert_icon_12_neg;
         case 13:
            return R.drawable.alert_icon_13_neg;
         case 14:
            return R.drawable.alert_icon_14_neg;
         case 15:
            return R.drawable.alert_icon_15_neg;
         case 16:
            return R.drawable.alert_icon_16_neg;
         case 17:
            return R.drawable.alert_icon_17_neg;
         case 18:
            return R.drawable.alert_icon_18_neg;
         case 19:
            return R.drawable.alert_icon_19_neg;
         case 20:
            return R.drawable.alert_icon_20_neg;
         case 21:
            return R.drawable.alert_icon_21_neg;
         case 22:
            return R.drawable.alert_icon_22_neg;
         case 23:
            return R.drawable.alert_icon_23_neg;
         case 24:
            return R.drawable.alert_icon_24_neg;
         case 25:
            return R.drawable.alert_icon_25_neg;
         case 26:
            return R.drawable.alert_icon_26_neg;
         case 27:
            return R.drawable.alert_icon_27_neg;
         case 28:
            return R.drawable.alert_icon_28_neg;
         case 29:
            return R.drawable.alert_icon_29_neg;
         case 30:
            return R.drawable.alert_icon_30_neg;
         case 31:
            return R.drawable.alert_icon_31_neg;
         case 32:
            return R.drawable.alert_icon_32_neg;
         case 33:
            return R.drawable.alert_icon_33_neg;
         case 34:
            return R.drawable.alert_icon_34_neg;
         case 35:
            return R.drawable.alert_icon_35_neg;
         case 36:
            return R.drawable.alert_icon_36_neg;
         case 37:
            return R.drawable.alert_icon_37_neg;
         case 38:
            return R.drawable.alert_icon_38_neg;
         case 39:
            return R.drawable.alert_icon_39_neg;
         case 40:
            return R.drawable.alert_icon_40_neg;
         case 41:
            return R.drawable.alert_icon_41_neg;
         case 42:
            return R.drawable.alert_icon_42_neg;
         case 43:
            return R.drawable.alert_icon_43_neg;
         case 44:
            return R.drawable.alert_icon_44_neg;
         case 45:
            return R.drawable.alert_icon_45_neg;
         case 46:
            return R.drawable.alert_icon_46_neg;
         case 47:
            return R.drawable.alert_icon_47_neg;
         case 48:
            return R.drawable.alert_icon_48_neg;
         case 49:
            return R.drawable.alert_icon_49_neg;
         case 50:
            return R.drawable.alert_icon_50_neg;
         case 51:
            return R.drawable.alert_icon_51_neg;
         case 52:
            return R.drawable.alert_icon_52_neg;
         // The special IDs are listed after the numbered range, but their position does not
         // matter, because a Java switch matches a case by value, not by order.
         case BATTERY_CRITICAL_IMAGE_ID:
            return R.drawable.alert_icon_low_battery_neg;
         // This is the one case here that maps to a menu_icon resource instead of an alert_icon
         // resource.
         case LONE_WORKER_IMAGE_ID:
            return R.drawable.menu_icon_valviro_dash_neg;
         case NO_CONNECTION_IMAGE_ID:
            return R.drawable.alert_icon_no_connection_neg;
         // This catches 0, any negative value other than the three special IDs, and anything above
         // 52.
         default:
            return R.drawable.alert_icon_default_neg;
      }
   }

   /**
    * This table is kept case for case in step with getAlertIconDarkTheme. The only difference is
    * that no resource name carries the _neg suffix.
    */
   private static int getAlertIconLightTheme(int iconId) {
      switch (iconId) {
         case 1:
            return R.drawable.alert_icon_1;
         case 2:
            return R.drawable.alert_icon_2;
         case 3:
            return R.drawable.alert_icon_3;
         case 4:
            return R.drawable.alert_icon_4;
         case 5:
            return R.drawable.alert_icon_5;
         case 6:
            return R.drawable.alert_icon_6;
         case 7:
            return R.drawable.alert_icon_7;
         case 8:
            return R.drawable.alert_icon_8;
         case 9:
            return R.drawable.alert_icon_9;
         case 10:
            return R.drawable.alert_icon_10;
         case 11:
            return R.drawable.alert_icon_11;
         case 12:
            return R.drawable.alert_icon_12;
         case 13:
            return R.drawable.alert_icon_13;
         case 14:
            return R.drawable.alert_icon_14;
         case 15:
            return R.drawable.alert_icon_15;
         case 16:
            return R.drawable.alert_icon_16;
         case 17:
            return R.drawable.alert_icon_17;
         case 18:
            return R.drawable.alert_icon_18;
         case 19:
            return R.drawable.alert_icon_19;
         case 20:
            return R.drawable.alert_icon_20;
         case 21:
            return R.drawable.alert_icon_21;
         case 22:
            return R.drawable.alert_icon_22;
         case 23:
            return R.drawable.alert_icon_23;
         case 24:
            return R.drawable.alert_icon_24;
         case 25:
            return R.drawable.alert_icon_25;
         case 26:
            return R.drawable.alert_icon_26;
         case 27:
            return R.drawable.alert_icon_27;
         case 28:
            return R.drawable.alert_icon_28;
         case 29:
            return R.drawable.alert_icon_29;
         case 30:
            return R.drawable.alert_icon_30;
         case 31:
            return R.drawable.alert_icon_31;
         case 32:
            return R.drawable.alert_icon_32;
         case 33:
            return R.drawable.alert_icon_33;
         case 34:
            return R.drawable.alert_icon_34;
         case 35:
            return R.drawable.alert_icon_35;
         case 36:
            return R.drawable.alert_icon_36;
         case 37:
            return R.drawable.alert_icon_37;
         case 38:
            return R.drawable.alert_icon_38;
         case 39:
            return R.drawable.alert_icon_39;
         case 40:
            return R.drawable.alert_icon_40;
         case 41:
            return R.drawable.alert_icon_41;
         case 42:
            return R.drawable.alert_icon_42;
         case 43:
            return R.drawable.alert_icon_43;
         case 44:
            return R.drawable.alert_icon_44;
         case 45:
            return R.drawable.alert_icon_45;
         case 46:
            return R.drawable.alert_icon_46;
         case 47:
            return R.drawable.alert_icon_47;
         case 48:
            return R.drawable.alert_icon_48;
         case 49:
            return R.drawable.alert_icon_49;
         case 50:
            return R.drawable.alert_icon_50;
         case 51:
            return R.drawable.alert_icon_51;
         case 52:
            return R.drawable.alert_icon_52;
         case BATTERY_CRITICAL_IMAGE_ID:
            return R.drawable.alert_icon_low_battery;
         case LONE_WORKER_IMAGE_ID:
            return R.drawable.menu_icon_valviro_dash;
         case NO_CONNECTION_IMAGE_ID:
            return R.drawable.alert_icon_no_connection;
         // Like the dark table, an unknown iconId yields alert_icon_default and never an
         // exception.
         default:
            return R.drawable.alert_icon_default;
      }
   }
}
