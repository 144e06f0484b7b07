package math.expr;

import java.util.List;

/**
 *
 * Definition parser - for parsing function or argument definition strings
 */
class DefinitionParser {

    /**
     * Parse ok flag
     */
    private boolean parseOk;
    /**
     * Character position
     */
    int position = 0;
    /**
     * Parse failed flag
     */
    boolean failed = false;
    /**
     * Text before the '=' sign
     */
    String name;
    /**
     * Body string
     */
    String body;
    /**
     * Token vector
     */
    List tokens;

    /**
     * Definition parser
     *
     * @param definition Definition string
     */
    DefinitionParser(String definition) {
        this.parseOk = true;
        int foundFlag = -1;
        do {
            // charAt(0) runs before any length check, so an empty string throws
            // StringIndexOutOfBoundsException.
            if (definition.charAt(position) == '=') {
                foundFlag = 0;
            } else {
                position++;
            }
        } while ((position < definition.length()) && (foundFlag == -1));
        // Fails when there is no '=', when '=' is the first character, or when '=' is the last
        // character. For example "x=" fails and "x=5" passes.
        if ((foundFlag != 0) || (position <= 0) || (position > definition.length() - 2)) {
            this.failed = true;
            this.name = "";
            this.body = "";
            this.tokens = null;
            position = -1;
        } else {
            this.name = definition.substring(0, position);
            this.body = definition.substring(position + 1);
            // Only the text before '=' is tokenized; body stays raw.
            Expression expression = new Expression(this.name, parseOk);
            this.tokens = expression.getTokens();
        }
    }
}
