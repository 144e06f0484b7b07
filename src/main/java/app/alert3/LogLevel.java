/*
 * Four log severity names in the order INFO, WARN, ERROR, FATAL.
 */
package app.alert3;

public enum LogLevel {
    INFO,
    WARN,
    ERROR,
    FATAL
}
