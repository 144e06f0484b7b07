/*
 * Central static access point for loggers: one provider, starting as a NullLoggerProvider, serves
 * every getLogger call. Loggers are created at call time, so one stored in a static field before
 * setProvider keeps the earlier provider's logger.
 */
package ch.welvemex.mobile.common;

public class LoggerFactory {

    public interface LoggerProvider {
        public Logger getLogger(Class<?> clazz);
    }

    private static LoggerProvider provider = new NullLoggerProvider();

    /**
     * Rejects null with a RuntimeException, so provider stays non-null.
     */
    public static void setProvider(LoggerProvider provider) {
        if (provider == null) {
            throw new RuntimeException("No LoggerProvider available!!!");
        }
        LoggerFactory.provider = provider;
    }

    public static Logger getLogger(Class<?> clazz) {
        ensureProvider();
        return provider.getLogger(clazz);
    }

    /**
     * Like getLogger, but the added logger will be labled as "priviledged".
     */
    public static Logger getPriviledgedLogger(Class<?> clazz) {
        ensureProvider();
        // Passes the class to ClassRestrictingLogger.addAllowedLogger before creating the logger
        // as usual.
        ClassRestrictingLogger.addAllowedLogger(clazz);
        return provider.getLogger(clazz);
    }

    private static void ensureProvider() {
        if (provider == null) {
            throw new RuntimeException("No LoggerProvider available!!!");
        }
    }
}
