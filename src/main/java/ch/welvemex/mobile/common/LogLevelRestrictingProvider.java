/*
 * Wraps another LoggerProvider and drops calls below a threshold held in one static field. That
 * threshold is shared by every logger from every instance, so a change through updateLogLevel
 * takes effect at once for loggers already created. The constructor also records a static flag
 * that forces the most permissive level.
 */
package ch.welvemex.mobile.common;

public class LogLevelRestrictingProvider implements LoggerFactory.LoggerProvider {

    public static interface MaxLevelProvider {
        String getMaxLevel();
    }

    /**
     * Levels are ranked by num; OFF sits at 10, above FATAL, so as a threshold it admits no call.
     */
    public static enum LogLevel {
        TRACE(1),
        DEBUG(2),
        INFO(3),
        WARN(4),
        ERROR(5),
        FATAL(6),
        OFF(10);

        private int num;

        private LogLevel(int num) {
            this.num = num;
        }

        /**
         * True when the given level is at least as severe as this threshold: INFO (3) admits WARN
         * (4) and drops DEBUG (2).
         */
        public boolean includes(LogLevel logLevel) {
            return this.num <= logLevel.num;
        }
    }

    /**
     * Default until updateLogLevel runs, so debug and everything above it pass.
     */
    private static LogLevel logLevel = LogLevel.DEBUG;
    private static boolean isBetaVersion;

    private LoggerFactory.LoggerProvider target;

    /**
     * Overwrites the static flag, so the last constructed instance decides how updateLogLevel
     * behaves; construct before calling it.
     */
    public LogLevelRestrictingProvider(LoggerFactory.LoggerProvider target, boolean isBetaVersion) {
        this.target = target;
        LogLevelRestrictingProvider.isBetaVersion = isBetaVersion;
    }

    /**
     * With the flag set, TRACE is chosen whatever the argument. Otherwise the name must match a
     * constant exactly, case included, and "info", an unknown name or null throws and falls back
     * to TRACE.
     */
    public static void updateLogLevel(String maxLogLevel) {
        try {
            if (isBetaVersion) {
                logLevel = LogLevel.TRACE;
            } else {
                logLevel = LogLevel.valueOf(maxLogLevel);
            }
        } catch (Exception ex) {
            logLevel = LogLevel.TRACE;
        }
    }

    @Override
    public Logger getLogger(Class<?> clazz) {
        return new LogLevelRestrictingLogger(target.getLogger(clazz));
    }


    /**
     * Reads the outer static logLevel on every call rather than a copy taken at creation, and
     * forwards only if that threshold includes the method's level.
     */
    static class LogLevelRestrictingLogger implements Logger {

        private Logger log;

        public LogLevelRestrictingLogger(Logger log) {
            this.log = log;
        }

        @Override
        public void debug(String message) {
            if (logLevel.includes(LogLevel.DEBUG)) {
                log.debug(message);
            }
        }

        @Override
        public void debug(String message, Throwable throwable) {
            if (logLevel.includes(LogLevel.DEBUG)) {
                log.debug(message, throwable);
            }
        }

        @Override
        public void info(String message) {
            if (logLevel.includes(LogLevel.INFO)) {
                log.info(message);
            }
        }

        @Override
        public void info(String message, Throwable throwable) {
            if (logLevel.includes(LogLevel.INFO)) {
                log.info(message, throwable);
            }
        }

        @Override
        public void warn(String message) {
            if (logLevel.includes(LogLevel.WARN)) {
                log.warn(message);
            }
        }

        @Override
        public void warn(String message, Throwable throwable) {
            if (logLevel.includes(LogLevel.WARN)) {
                log.warn(message, throwable);
            }
        }

        @Override
        public void error(String message) {
            if (logLevel.includes(LogLevel.ERROR)) {
                log.error(message);
            }
        }

        @Override
        public void error(String message, Throwable throwable) {
            if (logLevel.includes(LogLevel.ERROR)) {
                log.error(message, throwable);
            }
        }

        @Override
        public void fatal(String message) {
            if (logLevel.includes(LogLevel.FATAL)) {
                log.fatal(message);
            }
        }

        @Override
        public void fatal(String message, Throwable throwable) {
            if (logLevel.includes(LogLevel.FATAL)) {
                log.fatal(message, throwable);
            }
        }
    }
}
