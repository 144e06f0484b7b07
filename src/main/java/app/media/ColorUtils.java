/*
 * Parses color strings with or without a leading '#' and classifies them as dark or light by
 * weighted brightness.
 */
package app.media;

import android.graphics.Color;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public abstract class ColorUtils {

    private static final Logger2 LOG = LoggerFactory2.getLogger(ColorUtils.class);

    private static double brightness(String color) {
        if (!StringUtils.isEmpty(color)) {
            int colorValue = parseColor(color);
            int r = (colorValue >> 16) & 0x0ff;
            int g = (colorValue >> 8) & 0x0ff;
            int b = colorValue & 0x0ff;
            // Gives perceived brightness from 0 to 255. The weights sum to 1, so the grey #808080
            // gives 128 and counts as dark.
            return Math.sqrt(0.299 * r * r + 0.587 * g * g + 0.114 * b * b);
        }
        return -1.0;
    }

    public static int parseColor(String color) {
        try {
            if (color.startsWith("#")) {
                return Color.parseColor(color);
            } else {
                return Color.parseColor("#" + color);
            }
        } catch (Exception e) {
            LOG.error("Failed to parse color '" + color + "'!");
            // -1 has all bits set, so an unparsable color reads as white with brightness 255, and
            // isDark returns false for it.
            return -1;
        }
    }

    /** Whether the text is a color that parses, with or without the leading '#'. */
    public static boolean isValidColor(String color) {
        if (StringUtils.isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color.startsWith("#") ? color : "#" + color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isDark(String color) {
        if (StringUtils.isEmpty(color)) {
            // Empty text counts as dark, and so does any brightness up to 210.
            return true;
        }
        return brightness(color) <= 210.0;
    }

}
