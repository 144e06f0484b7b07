package ch.welvemex.novaalert;

import android.graphics.Color;

import ch.welvemex.mobile.common.AssertUtils;
import ch.welvemex.mobile.common.StringUtilities;

public class ColorUtil {
   /**
    * Accepts colors with or without a leading '#', so "FF0000" and "#FF0000" both give opaque red.
    * A null string throws at startsWith.
    */
   public static int parse(String colorAsStr) {
      if (colorAsStr.startsWith("#")) {
         // Only one leading '#' is allowed. "##FF0000" trips the assertion.
         AssertUtils.ASSERT(!colorAsStr.startsWith("##"), "Please ensure correct color parsing!");
         return Color.parseColor(colorAsStr);
      } else {
         return Color.parseColor("#" + colorAsStr);
      }
   }

   public static int adjustAlpha(String colorAsStr, float factor) {
      return adjustAlpha(parse(colorAsStr), factor);
   }

   /**
    * Adjust alpha value of given color
    *
    * @param color  The original color
    * @param factor The factor to multiply the alpha: 1.0 = no change, 0.0 = completely transparent (alpha = 0)
    * @return The new color
    */
   public static int adjustAlpha(int color, float factor) {
      // Example: alpha 255 with factor 0.5 gives 127.5, which rounds to 128.
      int alpha = Math.round(Color.alpha(color) * factor);
      int red = Color.red(color);
      int green = Color.green(color);
      int blue = Color.blue(color);
      return Color.argb(alpha, red, green, blue);
   }

   /**
    * @return the perceived brightness of the given color, or -1 if none is given
    */
   private static double getPerceivedBrightness(String colorAsStr) {
      if (StringUtilities.isNullOrEmpty(colorAsStr)) {
         return -1;
      }

      double R, G, B;

      int color = ColorUtil.parse(colorAsStr);
      // Only the RGB channels are read. Alpha does not affect brightness.
      R = (color >> 16) & 0xFF;
      G = (color >> 8) & 0xFF;
      B = color & 0xFF;

      // Weighted brightness on a 0 to 255 scale. White gives 255 and black 0. Pure red gives
      // sqrt(255² * 0.299), about 139.
      return Math.sqrt(R * R * .299 + G * G * .587 + B * B * .114);
   }

   public static boolean useNegColor(String colorAsStr) {
      if (StringUtilities.isNullOrEmpty(colorAsStr)) {
         return true;
      }

      // Above 210 counts as light. White (255) returns false, pure red (about 139) returns true.
      // Null or empty returns true before any parsing.
      return getPerceivedBrightness(colorAsStr) <= 210;
   }
}
