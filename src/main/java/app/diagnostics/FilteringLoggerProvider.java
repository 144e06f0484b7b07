/*
 * Logger provider that wraps another and masks configured substrings in each message before
 * passing it on. getLogger wraps the inner provider's logger in a FilteringLogger. Each log call
 * reads the filters and mask from FilterConfig again, so config changes reach loggers already
 * handed out. Throwables pass through unchanged.
 */
package app.diagnostics;

import java.util.List;

public class FilteringLoggerProvider implements LoggerFactory2.LoggerProvider {
    private FilteringLoggerProvider.FilterConfig config;
    private LoggerFactory2.LoggerProvider provider;

    public FilteringLoggerProvider(LoggerFactory2.LoggerProvider provider, FilteringLoggerProvider.FilterConfig config) {
        this.config = config;
        this.provider = provider;
    }

    private String filter(String message) {
        List filters = this.config.getFilters();
        // A null filter list leaves the message as it is.
        return filters == null?message:applyFilters(message, filters, this.config.getMask());
    }

    /**
     * Each filter works on the result of the one before, so the order of the list can change the
     * outcome.
     */
    public static String applyFilters(String message, List filters, String mask) {
        String result = message;

        // The raw list is cast element by element, so a non-String entry throws
        // ClassCastException.
        for(String f : (List<String>) filters) {
            result = StringUtils.replace(result, f, mask);
        }

        return result;
    }

    @Override
    public Logger2 getLogger(Class type) {
        // Builds a new wrapper on each call, around the logger the wrapped provider gives at this
        // moment.
        Logger2 delegate = this.provider.getLogger(type);
        return new FilteringLoggerProvider.FilteringLogger(delegate);
    }

    public interface FilterConfig {
        String getMask();

        List getFilters();
    }

    /**
     * Inner rather than static, so it uses the filter and config of the provider that created it.
     */
    class FilteringLogger implements Logger2 {
        private Logger2 delegate;

        public FilteringLogger(Logger2 delegate) {
            this.delegate = delegate;
        }

        @Override
        public void error(String message) {
            this.delegate.error(FilteringLoggerProvider.this.filter(message));
        }

        @Override
        public void debug(String message) {
            this.delegate.debug(FilteringLoggerProvider.this.filter(message));
        }

        @Override
        public void info(String message) {
            this.delegate.info(FilteringLoggerProvider.this.filter(message));
        }

        @Override
        public void warn(String message) {
            this.delegate.warn(FilteringLoggerProvider.this.filter(message));
        }

        @Override
        public void fatal(String message, Throwable throwable) {
            this.delegate.fatal(FilteringLoggerProvider.this.filter(message), throwable);
        }

        @Override
        public void error(String message, Throwable throwable) {
            this.delegate.error(FilteringLoggerProvider.this.filter(message), throwable);
        }

        @Override
        public void fatal(String message) {
            this.delegate.fatal(FilteringLoggerProvider.this.filter(message));
        }

        @Override
        public void info(String message, Throwable throwable) {
            this.delegate.info(FilteringLoggerProvider.this.filter(message), throwable);
        }

        @Override
        public void warn(String message, Throwable throwable) {
            this.delegate.warn(FilteringLoggerProvider.this.filter(message), throwable);
        }

        @Override
        public void debug(String message, Throwable throwable) {
            this.delegate.debug(FilteringLoggerProvider.this.filter(message), throwable);
        }
    }
}
