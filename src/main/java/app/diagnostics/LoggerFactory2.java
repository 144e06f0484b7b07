/*
 * Static source of Logger2 instances from one replaceable provider, which starts as
 * NoOpLoggerProvider, so logging stays silent until setProvider runs.
 */
package app.diagnostics;

public abstract class LoggerFactory2 {
    private static LoggerFactory2.LoggerProvider provider = new NoOpLoggerProvider();

    private static void checkProvider() {
        if(provider == null) {
            throw new RuntimeException("No LoggerProvider available!!!");
        }
    }

    /**
     * The logger comes from the provider current at this moment; a later setProvider doesn't
     * change loggers already handed out.
     */
    public static Logger2 getLogger(Class type) {
        checkProvider();
        return provider.getLogger(type);
    }

    public static Logger2 getCheckedLogger(Class type) {
        checkProvider();
        LoggerRegistry.register(type);
        return provider.getLogger(type);
    }

    /**
     * Null is refused, so checkProvider never fails.
     */
    public static void setProvider(LoggerFactory2.LoggerProvider provider) {
        if(provider == null) {
            throw new RuntimeException("No LoggerProvider available!!!");
        } else {
            LoggerFactory2.provider = provider;
        }
    }

    public interface LoggerProvider {
        Logger2 getLogger(Class type);
    }
}
