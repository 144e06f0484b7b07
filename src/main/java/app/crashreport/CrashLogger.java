/*
 * Forwards messages at five levels to android.util.Log under one fixed tag, usually through the
 * shared static instance. Each level method first asks isLoggable, which lets info and higher
 * through unconditionally and leaves lower levels to the platform's per-tag check.
 */
package app.crashreport;

import android.util.Log;

public class CrashLogger {
    static final CrashLogger LOGGER;
    private final String tag;
    private int level;

    static {
        LOGGER = new CrashLogger("FirebaseCrashlytics");
    }

    public CrashLogger(String tag) {
        this.tag = tag;
        this.level = 4;
    }

    /**
     * With level fixed at 4 (INFO), info (4), warn (5) and error (6) skip the platform check and
     * always log. Debug (3) and verbose (2) fall below 4, so they are logged only when
     * Log.isLoggable allows them for this tag.
     */
    private boolean isLoggable(int priority) {
        if (this.level > priority) {
            return Log.isLoggable(this.tag, priority);
        }
        return true;
    }

    public static CrashLogger getLogger() {
        return LOGGER;
    }

    public void debug(String message) {
        debug(message, null);
    }

    public void debug(String tag, Throwable throwable) {
        if (isLoggable(3)) {
            Log.d(this.tag, tag, throwable);
        }
    }

    public void error(String message) {
        error(message, null);
    }

    public void error(String tag, Throwable throwable) {
        if (isLoggable(6)) {
            Log.e(this.tag, tag, throwable);
        }
    }

    public void info(String message) {
        info(message, null);
    }

    public void info(String tag, Throwable throwable) {
        if (isLoggable(4)) {
            Log.i(this.tag, tag, throwable);
        }
    }

    public void verbose(String message) {
        verbose(message, null);
    }

    public void verbose(String tag, Throwable throwable) {
        if (isLoggable(2)) {
            Log.v(this.tag, tag, throwable);
        }
    }

    public void warn(String message) {
        warn(message, null);
    }

    public void warn(String tag, Throwable throwable) {
        if (isLoggable(5)) {
            Log.w(this.tag, tag, throwable);
        }
    }
}
