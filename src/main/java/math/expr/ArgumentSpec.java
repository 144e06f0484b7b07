/*
 * Mutable holder for an argument with its default, index and span.
 */
package math.expr;

class ArgumentSpec {

    Argument argument = null;
    double defaultValue = Double.NaN;
    int index;
    int start = -1;
    int end = -1;

}
