/*
 * Logger provider that wraps another and drops messages below a minimum level. The minimum level
 * and forceTrace are static, shared by every instance and every logger handed out. Each log call
 * reads minLevel anew, so setLevel also affects existing loggers. A message passes when
 * minLevel.isEnabledFor holds for its level.
 */
package app.diagnostics;

public class LevelFilteringLoggerProvider implements LoggerFactory2.LoggerProvider {
    /**
     * Each constructor overwrites this, so the last one wins; only setLevel reads it, so passing
     * true changes nothing until setLevel runs.
     */
    private static boolean forceTrace;
    private static LevelFilteringLoggerProvider.LogLevel minLevel;
    private LoggerFactory2.LoggerProvider provider;

    public LevelFilteringLoggerProvider(LoggerFactory2.LoggerProvider provider, boolean forceTrace) {
        this.provider = provider;
        LevelFilteringLoggerProvider.forceTrace = forceTrace;
    }

    public static void setLevel(String level) {
        try {
            // valueOf needs the exact constant name: "WARN" works, while "warn", null or an
            // unknown name throws and lands in the catch.
            minLevel = forceTrace?LevelFilteringLoggerProvider.LogLevel.TRACE:LevelFilteringLoggerProvider.LogLevel.valueOf(level);
        } catch (Exception e) {
            // TRACE has the lowest value and lets every message through.
            minLevel = LevelFilteringLoggerProvider.LogLevel.TRACE;
        }

    }

    @Override
    public Logger2 getLogger(Class type) {
        Logger2 delegate = this.provider.getLogger(type);
        return new LevelFilteringLoggerProvider.LevelFilteringLogger(delegate);
    }

    static {
        // Stays DEBUG until setLevel runs; as the lowest level that has a method, it also lets
        // every message through.
        minLevel = LevelFilteringLoggerProvider.LogLevel.DEBUG;
    }

    /**
     * Holds only its delegate; the level comes from the provider's static field on every call.
     */
    static class LevelFilteringLogger implements Logger2 {
        private Logger2 delegate;

        public LevelFilteringLogger(Logger2 delegate) {
            this.delegate = delegate;
        }

        @Override
        public void error(String message) {
            if(LevelFilteringLoggerProvider.minLevel.isEnabledFor(LevelFilteringLoggerProvider.LogLevel.ERROR)) {
                this.delegate.error(message);
            }

        }

        @Override
        public void debug(String message) {
            if(LevelFilteringLoggerProvider.minLevel.isEnabledFor(LevelFilteringLoggerProvider.LogLevel.DEBUG)) {
                this.delegate.debug(message);
            }

        }

        @Override
        public void info(String message) {
            if(LevelFilteringLoggerProvider.minLevel.isEnabledFor(LevelFilteringLoggerProvider.LogLevel.INFO)) {
                this.delegate.info(message);
            }

        }

        @Override
        public void warn(String message) {
            if(LevelFilteringLoggerProvider.minLevel.isEnabledFor(LevelFilteringLoggerProvider.LogLevel.WARN)) {
                this.delegate.warn(message);
            }

        }

        @Override
        public void fatal(String message, Throwable throwable) {
            if(LevelFilteringLoggerProvider.minLevel.isEnabledFor(LevelFilteringLoggerProvider.LogLevel.FATAL)) {
                this.delegate.fatal(message, throwable);
            }

        }

        @Override
        public void error(String message, Throwable throwable) {
            if(LevelFilteringLoggerProvider.minLevel.isEnabledFor(LevelFilteringLoggerProvider.LogLevel.ERROR)) {
                this.delegate.error(message, throwable);
            }

        }

        @Override
        public void fatal(String message) {
            if(LevelFilteringLoggerProvider.minLevel.isEnabledFor(LevelFilteringLoggerProvider.LogLevel.FATAL)) {
                this.delegate.fatal(message);
            }

        }

        @Override
        public void info(String message, Throwable throwable) {
            if(LevelFilteringLoggerProvider.minLevel.isEnabledFor(LevelFilteringLoggerProvider.LogLevel.INFO)) {
                this.delegate.info(message, throwable);
            }

        }

        @Override
        public void warn(String message, Throwable throwable) {
            if(LevelFilteringLoggerProvider.minLevel.isEnabledFor(LevelFilteringLoggerProvider.LogLevel.WARN)) {
                this.delegate.warn(message, throwable);
            }

        }

        @Override
        public void debug(String message, Throwable throwable) {
            if(LevelFilteringLoggerProvider.minLevel.isEnabledFor(LevelFilteringLoggerProvider.LogLevel.DEBUG)) {
                this.delegate.debug(message, throwable);
            }

        }
    }

    public static enum LogLevel {
        /**
         * No logging method uses TRACE; it serves only as a minimum.
         */
        TRACE(1),
        DEBUG(2),
        INFO(3),
        WARN(4),
        ERROR(5),
        FATAL(6),
        /**
         * At 10, above FATAL's 6, it blocks every message.
         */
        OFF(10);

        private int value;

        private LogLevel(int value) {
            this.value = value;
        }

        /**
         * True when this level's value is at most the message's: with minLevel WARN (4), ERROR (5)
         * passes since 4 <= 5, while INFO (3) is dropped.
         */
        public boolean isEnabledFor(LevelFilteringLoggerProvider.LogLevel level) {
            return this.value <= level.value;
        }
    }
}
