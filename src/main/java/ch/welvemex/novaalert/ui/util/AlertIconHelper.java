/*
 * Supplies two things for an alert icon: a rounded, solid-colored background built from a hex
 * color string, and a drawable resource id chosen from the alert id and whether the alert is
 * triggered. The two static methods are independent, and the class keeps no state. For a triggered
 * alert the method returns the _neg variant of the icon that the untriggered branch returns for
 * the same id. Any id that is not listed falls back to the default drawable of the matching
 * variant.
 */
package ch.welvemex.novaalert.ui.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import ch.welvemex.androidbase.util.ColorUtil;
import ch.welvemex.novaalert.R;

/**
 * Stateless utility: both methods are static, and the class has no fields.
 */
public class AlertIconHelper {

    /**
     * Builds a new drawable on each call, so a caller can change the returned shape without
     * affecting icons built by other calls. The context may be null.
     */
    public static GradientDrawable getAlertIconBackground(String hexColor, Context context) {

        GradientDrawable shape = new GradientDrawable();
        // The fill color comes only from the hexColor argument. Nothing here handles a malformed
        // or null string, so any exception ColorUtil.parse throws reaches the caller.
        shape.setColor(ColorUtil.parse(hexColor));

        // This fallback of 24 is used as raw pixels only when no context is given.
        float corner_radius = 24;
        if (context != null) {
            // getDimension converts the dimension resource to pixels for the device's density, so
            // with a context the radius follows the screen density rather than the fixed 24.
            corner_radius = context.getResources().getDimension(R.dimen.alert_icon_corner_radius);
        }

        // A single radius applies to all four corners.
        shape.setCornerRadius(corner_radius);


        return shape;
    }


    /**
     * Maps an alert id to a drawable resource id through two parallel switches, one for each
     * state. Each case returns directly, so no case falls through to the next. For example, (7,
     * false) gives alert_icon_7 and (7, true) gives alert_icon_7_neg. (-101, true) gives
     * menu_icon_valviro_dash_neg. (0, false), (89, true) and (-103, false) all reach the defaults
     * after the switches.
     */
    public static int getAlertIcon(int id, boolean triggered) {


        // The triggered flag selects a whole switch rather than adding a suffix. Every id must
        // therefore appear in both switches to get matching icons in both states; an id added to
        // only one switch gets the default icon in the other state.
        if (triggered) {
            switch (id) {
                /* Negative ids are system internal alerts: no connection, lone worker, low battery */

                case -102:
                    // -102, -100 and -101 are the only negative ids matched. Any other negative
                    // id, such as -1, reaches alert_icon_default_neg below.
                    return R.drawable.alert_icon_no_connection_neg;
                case -100:
                    return R.drawable.alert_icon_low_battery_neg;
                case -101:
                    // This case returns a menu icon drawable instead of an alert_icon drawable,
                    // unlike every other triggered case.
                    return R.drawable.menu_icon_valviro_dash_neg;

                // Ids 1 through 88 map one-to-one, with no gaps, onto drawables carrying the same
                // number: id n returns alert_icon_n_neg.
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

                // The number in the drawable name always equals the id, so 10 returns
                // alert_icon_10_neg and not a single-digit icon.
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

                // A switch on an int matches the exact value, so the ascending order of these
                // cases has no effect on the result. It only makes a missing or duplicated id
                // easier to spot.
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

                // For example, getAlertIcon(50, true) stops here and returns alert_icon_50_neg
                // without looking at any later case.
                case 50:
                    return R.drawable.alert_icon_50_neg;

                case 51:
                    return R.drawable.alert_icon_51_neg;

                case 52:
                    return R.drawable.alert_icon_52_neg;

                case 53:
                    return R.drawable.alert_icon_53_neg;

                case 54:
                    return R.drawable.alert_icon_54_neg;

                case 55:
                    return R.drawable.alert_icon_55_neg;

                case 56:
                    return R.drawable.alert_icon_56_neg;

                case 57:
                    return R.drawable.alert_icon_57_neg;

                case 58:
                    return R.drawable.alert_icon_58_neg;

                case 59:
                    return R.drawable.alert_icon_59_neg;

                case 60:
                    return R.drawable.alert_icon_60_neg;

                case 61:
                    return R.drawable.alert_icon_61_neg;

                case 62:
                    return R.drawable.alert_icon_62_neg;

                case 63:
                    return R.drawable.alert_icon_63_neg;

                case 64:
                    return R.drawable.alert_icon_64_neg;

                case 65:
                    return R.drawable.alert_icon_65_neg;

                case 66:
                    return R.drawable.alert_icon_66_neg;

                case 67:
                    return R.drawable.alert_icon_67_neg;

                case 68:
                    return R.drawable.alert_icon_68_neg;

                case 69:
                    return R.drawable.alert_icon_69_neg;

                // Ids in this range behave like every other positive id: for instance, 75 returns
                // alert_icon_75_neg when triggered and alert_icon_75 when not.
                case 70:
                    return R.drawable.alert_icon_70_neg;

                case 71:
                    return R.drawable.alert_icon_71_neg;

                case 72:
                    return R.drawable.alert_icon_72_neg;

                case 73:
                    return R.drawable.alert_icon_73_neg;

                case 74:
                    return R.drawable.alert_icon_74_neg;

                case 75:
                    return R.drawable.alert_icon_75_neg;

                case 76:
                    return R.drawable.alert_icon_76_neg;

                case 77:
                    return R.drawable.alert_icon_77_neg;

                case 78:
                    return R.drawable.alert_icon_78_neg;

                case 79:
                    return R.drawable.alert_icon_79_neg;

                case 80:
                    return R.drawable.alert_icon_80_neg;

                case 81:
                    return R.drawable.alert_icon_81_neg;

                case 82:
                    return R.drawable.alert_icon_82_neg;

                case 83:
                    return R.drawable.alert_icon_83_neg;

                case 84:
                    return R.drawable.alert_icon_84_neg;

                case 85:
                    return R.drawable.alert_icon_85_neg;

                case 86:
                    return R.drawable.alert_icon_86_neg;

                case 87:
                    return R.drawable.alert_icon_87_neg;

                // 88 is the highest id with its own icon. Supporting 89 would need a new case here
                // returning a _neg drawable and a matching case in the untriggered switch; until
                // then 89 keeps using the defaults.
                case 88:
                    return R.drawable.alert_icon_88_neg;

            }
            // Reached for 0, for ids above 88, and for negative ids other than the three listed.
            // For example, getAlertIcon(0, true) and getAlertIcon(200, true) both return
            // alert_icon_default_neg.
            return R.drawable.alert_icon_default_neg;
        } else {

            // Covers the same id set as the triggered switch but returns the base drawables
            // without the _neg suffix. Change the two switches together to keep the states paired.
            switch (id) {
                /* Negative ids are system internal alerts: no connection, lone worker, low battery */

                case -102:
                    return R.drawable.alert_icon_no_connection;
                case -100:
                    return R.drawable.alert_icon_low_battery;
                case -101:
                    // -101 again maps to the menu icon, here in its base variant.
                    return R.drawable.menu_icon_valviro_dash;

                // Id n returns alert_icon_n. For example, getAlertIcon(42, false) returns
                // alert_icon_42.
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

                // Like the triggered branch, the cases match exact values, so 30 returns
                // alert_icon_30 and never alert_icon_3.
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

                case 53:
                    return R.drawable.alert_icon_53;

                case 54:
                    return R.drawable.alert_icon_54;

                case 55:
                    return R.drawable.alert_icon_55;

                case 56:
                    return R.drawable.alert_icon_56;

                case 57:
                    return R.drawable.alert_icon_57;

                case 58:
                    return R.drawable.alert_icon_58;

                case 59:
                    return R.drawable.alert_icon_59;

                case 60:
                    return R.drawable.alert_icon_60;

                case 61:
                    return R.drawable.alert_icon_61;

                case 62:
                    return R.drawable.alert_icon_62;

                case 63:
                    return R.drawable.alert_icon_63;

                case 64:
                    return R.drawable.alert_icon_64;

                case 65:
                    return R.drawable.alert_icon_65;

                case 66:
                    return R.drawable.alert_icon_66;

                case 67:
                    return R.drawable.alert_icon_67;

                case 68:
                    return R.drawable.alert_icon_68;

                case 69:
                    return R.drawable.alert_icon_69;

                case 70:
                    return R.drawable.alert_icon_70;

                case 71:
                    return R.drawable.alert_icon_71;

                case 72:
                    return R.drawable.alert_icon_72;

                case 73:
                    return R.drawable.alert_icon_73;

                case 74:
                    return R.drawable.alert_icon_74;

                case 75:
                    return R.drawable.alert_icon_75;

                case 76:
                    return R.drawable.alert_icon_76;

                case 77:
                    return R.drawable.alert_icon_77;

                case 78:
                    return R.drawable.alert_icon_78;

                case 79:
                    return R.drawable.alert_icon_79;

                case 80:
                    return R.drawable.alert_icon_80;

                case 81:
                    return R.drawable.alert_icon_81;

                case 82:
                    return R.drawable.alert_icon_82;

                case 83:
                    return R.drawable.alert_icon_83;

                case 84:
                    return R.drawable.alert_icon_84;

                case 85:
                    return R.drawable.alert_icon_85;

                case 86:
                    return R.drawable.alert_icon_86;

                case 87:
                    return R.drawable.alert_icon_87;

                // This is the last listed id: getAlertIcon(88, false) returns alert_icon_88, while
                // 89 goes to the default below.
                case 88:
                    return R.drawable.alert_icon_88;

            }
            // Default for unmatched ids when the alert is not triggered. For example,
            // getAlertIcon(-5, false) and getAlertIcon(100, false) both return alert_icon_default.
            return R.drawable.alert_icon_default;
        }
    }
}
