/*
 * Shortens text to a one-line preview.
 */
package app.alert3;

public abstract class TextTruncator {

    /**
     * Keeps the text up to the first newline, then at most 20 characters, and adds "..." if either
     * cut happened. "Fire in hall B\nfloor 2" becomes "Fire in hall B..."; null text throws.
     */
    public static String truncate(String text) {

        boolean truncated = false;

        int truncatedLineBreakIndex = text.indexOf("\n");
        if (truncatedLineBreakIndex != -1) {
            int i                       = text.indexOf("\n");
            text = text.substring(0, i);
            truncated = true;
        }

        int length = 20;

        if (text.length() > length) {
            text = text.substring(0, length);
            truncated = true;
        }
        return text + (truncated ? "..." : "");

    }

}
