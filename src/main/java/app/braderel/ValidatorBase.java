/*
 * Shared checks for configuration validators. Each helper tests one value and, when the condition
 * is met, appends a localized message from the StringResources to the caller's raw error list,
 * which must therefore accept strings. Subclasses can run every check in one pass and collect all
 * problems instead of stopping at the first.
 */
package app.braderel;

import java.util.List;

import connection.StringResources;

public abstract class ValidatorBase {

    protected final StringResources messages;

    protected ValidatorBase(StringResources messages) {
        this.messages = messages;
    }

    protected void checkBoolean(String name, boolean current, boolean expected, List errors) {
        // Adds a message when the value equals the given one, so callers pass the value that is
        // not allowed.
        if (current == expected) {
            String value = "" + current;
            String message = messages.valueMessage(name, value);
            errors.add(message);
        }
    }

    protected void checkRange(String name, int current, int min, int max, List errors) {
        if (current > max || current < min) {
            String message = messages.rangeMessage(name, min, max);
            errors.add(message);
        }
    }

    protected void checkEquals(String name, int current, int expected, List errors) {
        if (current == expected) {
            String value = "" + current;
            String message = messages.valueMessage(name, value);
            errors.add(message);
        }
    }

    protected boolean checkInRange(String name, int current, int min, int max, List errors) {
        // Inclusive bounds; unlike checkRange, this helper returns whether the value passed so
        // that callers can skip dependent checks.
        boolean ok = (current <= max && current >= min);
        if (!ok) {
            String message = messages.notInRangeMessage(name, min, max);
            errors.add(message);
        }
        return ok;
    }

    protected void checkBoundedBy(String name, int current, int limit, int min, int max, List errors) {
        // the upper bound shrinks by the limit and never drops below zero in the message
        int computed = max - limit;
        // Example: max 30 and limit 10 give an upper bound of 20, so a value of 25 is reported as
        // outside 0..20.
        if (current < min || current > computed) {
            int adjusted = computed < 0 ? 0 : computed;
            String message = messages.boundedMessage(name, min, adjusted);
            errors.add(message);
        }
    }

}
