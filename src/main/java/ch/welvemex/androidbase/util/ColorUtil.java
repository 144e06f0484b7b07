/*
 * Parses hex colour strings into Android ARGB ints, with or without a leading '#', falling back to
 * white when parsing fails. It can also scale a colour's alpha and judge from perceived brightness
 * whether a colour counts as dark. That judgement, useNegColor, returns true for dark, empty or
 * null input.
 */
package ch.welvemex.androidbase.util;

import android.graphics.Color;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;

public class ColorUtil {
    private static final Logger log = LoggerFactory.getLogger(ColorUtil.class);

    /**
     * "ff0000" becomes "#ff0000" and parses to opaque red. A null string throws inside the try
     * and, like any unparseable input, yields Color.WHITE.
     */
    public static int parse(String cssColor) {
        int color;
        try {
            if (cssColor.startsWith("#")) {
                color = Color.parseColor(cssColor);
            } else {
                color = Color.parseColor("#" + cssColor);
            }
        } catch (Exception e) {
            log.error("Failed to parse color '" + cssColor + "'!");
            return Color.WHITE;
        }
        return color;
    }
    
    public static int adjustAlpha(String cssColor, float alpha) {
    	return adjustAlpha(parse(cssColor), alpha);
    }

    public static int adjustAlpha(int color, float alpha) {
        // Existing alpha is scaled and rounded, so opaque 255 with alpha 0.5 gives 127.5, which
        // rounds to 128.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), 
                Color.green(color), Color.blue(color));
    }
    
    private static double getPerceivedBrightness(String cssColor)
    {
        double ret = -1;
        
    	if (!StringUtilities.isNullOrEmpty(cssColor)) {
    		int color = parse(cssColor);
    		int red   = (color >> 16) & 0xFF;
    		int green = (color >>  8) & 0xFF;
    		int blue  = (color >>  0) & 0xFF;
    		// The weights sum to 1.0, so the result runs from 0 to 255. White gives 255, while
    		// pure red gives sqrt(255² × 0.299), about 139.4.
    		ret = Math.sqrt( red * red * .299 + green * green * .587 + blue * blue * .114);
    	}
        return ret;
    }
    
    public static boolean useNegColor(String cssColor) {
        if (StringUtilities.isNullOrEmpty(cssColor)) {
            return true;
        } else {
            // Pure red (about 139.4) returns true and white (255) returns false. An unparseable
            // string parses to white and so also returns false. The -1 from getPerceivedBrightness
            // cannot occur here because empty input returns earlier.
            return getPerceivedBrightness(cssColor) <= 210;    
        }
    }


}
