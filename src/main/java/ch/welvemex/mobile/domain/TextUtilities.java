package ch.welvemex.mobile.domain;

public class TextUtilities {

    /**
     * Will shorten the text to a given MAX_LENGTH, if the text is longer than this. So we don't end up having text messages of 1000 characters.
     * <p/>
     * In addition, the following is done:
     * <ul>
     * <li>Only the first line is taken.</li>
     * <li>A '...' is added, if the message is shortened.</li>
     * </ul>
     */
    public static String getShortenedMessage(String text) {
        // text must not be null. Example: "Fire alarm in building 3\nfloor 2" gives "Fire alarm in
        // buildi...".
        String sub = text;
        final int indexOfLineBreak = text.indexOf("\n");
        boolean hasMore = false;
        // A line break always adds the indication, even when the first line fits.
        if (indexOfLineBreak != -1) {
            hasMore = true;
            sub = text.substring(0, text.indexOf("\n"));
        }
        if (sub.length() > MAX_LENGHT_OF_FIRST_LINE) {
            hasMore = true;
            sub = sub.substring(0, MAX_LENGHT_OF_FIRST_LINE);
        }
        return sub + (hasMore ? HAS_MORE_INDICATION : "");
    }

    private static final String HAS_MORE_INDICATION = "...";

    private static final int MAX_LENGHT_OF_FIRST_LINE = 20;


}
