/*
 * Unchecked Error for a failed scan, carrying a numeric code along with its message. The
 * lexer-state constructor builds the message from the error's line and column, the offending
 * character or end of input, and the text read before it. Both pieces of text pass through escape,
 * so control and non-ASCII characters appear as escape sequences.
 */
package parse;

public class LexicalError extends Error {
    /**
     * Package-private and set once, from errorCode or from reason.
     */
    int errorCode;
    
    /**
     * Constructs an Error with the specified message and error code.
     */
    public LexicalError(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Generate Lexical Error from the lexer state at the point of failure.
     */
    public LexicalError(boolean EOFSeen, int lexState, int errorLine, int errorColumn, String errorAfter, char curChar, int reason) {
        this(LexicalError.formatMessage(EOFSeen, lexState, errorLine, errorColumn, errorAfter, curChar), reason);
    }

    protected static String formatMessage(boolean EOFSeen, int lexState, int errorLine, int errorColumn, String errorAfter, char curChar) {
        return "Lexical error at line " +
                errorLine + ", column " +
                errorColumn + ".  Encountered: " +
                (EOFSeen ? "<EOF> " : ("\"" + escape(String.valueOf(curChar)) + "\"" + " (" + (int) curChar + "), ")) +
                "after : \"" + escape(errorAfter) + "\"";
    }

    /**
     * Escape a string.
     */
    protected static final String escape(String str) {
        StringBuffer retval = new StringBuffer();
        char ch;
        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i)) {
                // NUL characters are dropped from the output.
                case 0:
                    continue;
                case '\b':
                    retval.append("\\b");
                    continue;
                case '\t':
                    retval.append("\\t");
                    continue;
                case '\n':
                    retval.append("\\n");
                    continue;
                case '\f':
                    retval.append("\\f");
                    continue;
                case '\r':
                    retval.append("\\r");
                    continue;
                case '\"':
                    retval.append("\\\"");
                    continue;
                case '\'':
                    retval.append("\\\'");
                    continue;
                case '\\':
                    retval.append("\\\\");
                    continue;
                default:
                    if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                        String s = "0000" + Integer.toString(ch, 16);
                        retval.append("\\u" + s.substring(s.length() - 4, s.length()));
                    } else {
                        retval.append(ch);
                    }
                    continue;
            }
        }
        return retval.toString();
    }

    /**
     * Returns full Error Message.
     */
    @Override
    public String getMessage() {
        // Returns the message given to the constructor, unchanged.
        return super.getMessage();
    }
}
