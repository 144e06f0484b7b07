/*
 * A three-step scale of completion: none, partial or full.
 */
package app.chat2;

public enum CompletionLevel {
    NONE,
    PARTIAL,
    FULL
}
