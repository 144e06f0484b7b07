package ch.welvemex.mobile.common;

/**
 * Default provider of LoggerFactory until setProvider is called. Every logger it returns discards
 * all messages and throwables and writes nothing anywhere.
 */
public class NullLoggerProvider implements LoggerFactory.LoggerProvider {

    @Override
    public Logger getLogger(Class<?> clazz) {
        return new Logger() {
            @Override
            public void debug(String message) {
            }

            @Override
            public void debug(String message, Throwable throwable) {
            }

            @Override
            public void info(String message) {
            }

            @Override
            public void info(String message, Throwable throwable) {
            }

            @Override
            public void warn(String message) {
            }

            @Override
            public void warn(String message, Throwable throwable) {
            }

            @Override
            public void error(String message) {
            }

            @Override
            public void error(String message, Throwable throwable) {
            }

            @Override
            public void fatal(String message) {
            }

            @Override
            public void fatal(String message, Throwable throwable) {
            }
        };
    }
}
