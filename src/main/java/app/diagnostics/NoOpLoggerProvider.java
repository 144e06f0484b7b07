/*
 * Logger provider whose loggers discard everything; LoggerFactory2 uses it until another provider
 * is set.
 */
package app.diagnostics;

public class NoOpLoggerProvider implements LoggerFactory2.LoggerProvider {
    public NoOpLoggerProvider() {
    }

    @Override
    public Logger2 getLogger(Class type) {
        // Builds a new anonymous Logger2 on each call; every method has an empty body, so messages
        // and throwables are ignored and nothing is written. The type argument is unused.
        return new Logger2() {
            @Override
            public void error(String message) {
            }

            @Override
            public void debug(String message) {
            }

            @Override
            public void info(String message) {
            }

            @Override
            public void warn(String message) {
            }

            @Override
            public void fatal(String message, Throwable throwable) {
            }

            @Override
            public void error(String message, Throwable throwable) {
            }

            @Override
            public void fatal(String message) {
            }

            @Override
            public void info(String message, Throwable throwable) {
            }

            @Override
            public void warn(String message, Throwable throwable) {
            }

            @Override
            public void debug(String message, Throwable throwable) {
            }
        };
    }
}
