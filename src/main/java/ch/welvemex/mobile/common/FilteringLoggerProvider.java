/*
 * Decorates another LoggerProvider so that every logger it hands out rewrites messages before
 * forwarding them. Each FilteringLogger calls the enclosing provider's filter, which asks the
 * Filter for its list and replacement on every call, so changes there apply to loggers already
 * created. Throwables pass through unchanged.
 */
package ch.welvemex.mobile.common;

import java.util.List;

public class FilteringLoggerProvider implements LoggerFactory.LoggerProvider {

    /**
     * Supplies the strings to replace and the text put in their place; it is queried on each log
     * call.
     */
    public interface Filter {
        List<String> getFilters();
        String getReplacement();
    }

    private Filter filter;
    private LoggerFactory.LoggerProvider target;

    public FilteringLoggerProvider(LoggerFactory.LoggerProvider target, Filter filter) {
        this.filter = filter;
        this.target = target;
    }

    @Override
    public Logger getLogger(Class<?> clazz) {
        return new FilteringLogger(target.getLogger(clazz));
    }

    /**
     * A null filter list leaves the message untouched, and an empty list does the same through the
     * loop.
     */
    private String filter(String message) {
        List<String> filters = filter.getFilters();
        if (filters == null) {
            return message;
        }
        return filter(message, filters, filter.getReplacement());
    }

    /**
     * Applies StringUtilities.replace once per filter in list order, each step working on the
     * previous result, so an earlier replacement can change what a later filter sees.
     */
    public static String filter(String msg, List<String> filters, String replacement) {
        for (String filter : filters) {
            msg = StringUtilities.replace(msg, filter, replacement);
        }
        return msg;
    }

    /**
     * A non-static inner class, so each instance reaches the enclosing provider's filter and
     * Filter.
     */
    class FilteringLogger implements Logger {

        private Logger log;

        public FilteringLogger(Logger log) {
            this.log = log;
        }

        @Override
        public void debug(String message) {
            log.debug(filter(message));
        }

        @Override
        public void debug(String message, Throwable throwable) {
            log.debug(filter(message), throwable);
        }

        @Override
        public void info(String message) {
            log.info(filter(message));
        }

        @Override
        public void info(String message, Throwable throwable) {
            log.info(filter(message), throwable);
        }

        @Override
        public void warn(String message) {
            log.warn(filter(message));
        }

        @Override
        public void warn(String message, Throwable throwable) {
            log.warn(filter(message), throwable);
        }

        @Override
        public void error(String message) {
            log.error(filter(message));
        }

        @Override
        public void error(String message, Throwable throwable) {
            log.error(filter(message), throwable);
        }

        @Override
        public void fatal(String message) {
            log.fatal(filter(message));
        }

        @Override
        public void fatal(String message, Throwable throwable) {
            log.fatal(filter(message), throwable);
        }
    }
}
