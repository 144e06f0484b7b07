/*
 * Logging interface with five levels (debug, info, warn, error and fatal), each in a message-only
 * form and a form that adds a Throwable.
 */
package app.diagnostics;

public interface Logger2 {
    void error(String message);

    void debug(String message);

    void info(String message);

    void warn(String message);

    void fatal(String message, Throwable throwable);

    void error(String message, Throwable throwable);

    void fatal(String message);

    void info(String message, Throwable throwable);

    void warn(String message, Throwable throwable);

    void debug(String message, Throwable throwable);
}
