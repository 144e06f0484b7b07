/*
 * Logging contract with five severities (debug, info, warn, error and fatal), each taking a
 * message alone or with a Throwable.
 */
package ch.welvemex.mobile.common;

public interface Logger {
    void debug (String message);
    void debug (String message, Throwable throwable);

    void info (String message);
    void info (String message, Throwable throwable);

    void warn (String message);
    void warn (String message, Throwable throwable);

    void error (String message);
    void error (String message, Throwable throwable);

    void fatal (String message);
    void fatal (String message, Throwable throwable);

}
