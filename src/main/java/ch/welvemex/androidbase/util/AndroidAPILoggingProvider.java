/*
 * Adapts the project's Logger interface to android.util.Log, giving each class a logger tagged
 * with its simple class name. Debug, info, warn and error map to Log.d, Log.i, Log.w and Log.e,
 * each with an optional Throwable. Fatal maps to Log.wtf.
 */
package ch.welvemex.androidbase.util;

import android.util.Log;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

public class AndroidAPILoggingProvider implements LoggerFactory.LoggerProvider {
    @Override
    public Logger getLogger(Class<?> clazz) {
        // The tag is computed once per getLogger call and captured by every method of the returned
        // logger.
        final String tag = clazz.getSimpleName();
        return new Logger() {

            @Override
            public void debug(String message) {
                Log.d(tag, message);
            }

            @Override
            public void debug(String message, Throwable t) {
                Log.d(tag, message, t);
            }

            @Override
            public void info(String message) {
                Log.i(tag, message);
            }

            @Override
            public void info(String message, Throwable t) {
                Log.i(tag, message, t);
            }

            @Override
            public void warn(String message) {
                Log.w(tag, message);
            }

            @Override
            public void warn(String message, Throwable t) {
                Log.w(tag, message, t);
            }

            @Override
            public void error(String message) {
                Log.e(tag, message);
            }

            @Override
            public void error(String message, Throwable t) {
                Log.e(tag, message, t);
            }

            @Override
            public void fatal(String message) {
                // Log.wtf reports a condition that should never happen and, depending on system
                // settings, may end the process.
                Log.wtf(tag, message);
            }

            @Override
            public void fatal(String message, Throwable t) {
                Log.wtf(tag, message, t);
            }
        };
    }
}
