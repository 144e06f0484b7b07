/*
 * Prints each message as one line with the thread id and class simple name, sending debug, info
 * and warn to System.out and error and fatal to System.err. Each getLogger call returns a fresh
 * DefaultLogger.
 */
package ch.welvemex.mobile.common;

public class SystemOutLoggerProvider implements LoggerFactory.LoggerProvider {

    @Override
    public Logger getLogger(Class<?> clazz) {
        return new DefaultLogger(clazz);
    }

    private static final class DefaultLogger implements Logger {
        private String name;

        public DefaultLogger(Class<?> clazz) {
            // getSimpleName drops the package, so same-named classes in different packages print
            // identically.
            this.name = clazz.getSimpleName();
        }

        @Override
        public void debug(String message) {
            logString(" DEBUG " + message);
        }

        @Override
        public void debug(String message, Throwable throwable) {
            logWithException(" DEBUG " + message, throwable);
        }

        @Override
        public void info(String message) {
            logString(" INFO " + message);
        }

        @Override
        public void info(String message, Throwable throwable) {
            logWithException(" INFO " + message, throwable);
        }

        @Override
        public void warn(String message) {
            logString(" WARN " + message);
        }

        @Override
        public void warn(String message, Throwable throwable) {
            logWithException(" WARN " + message, throwable);
        }

        @Override
        public void error(String message) {
            logErrorString(" ERROR " + message);
        }

        @Override
        public void error(String message, Throwable throwable) {
            logErrorWithException(" ERROR " + message, throwable);
        }

        @Override
        public void fatal(String message) {
            logErrorString(" FATAL " + message);
        }

        @Override
        public void fatal(String message, Throwable throwable) {
            logErrorWithException(" FATAL " + message, throwable);
        }

        /**
         * The line is the thread id, the name and a colon, then text that already begins with a
         * space, so it reads as "12 FileUtils:  DEBUG x" with two spaces.
         */
        private void logString(String text) {
            System.out.println(Thread.currentThread().getId() + " " + name + ": " + text);
        }

        private void logErrorString(String text) {
            System.err.println(Thread.currentThread().getId() + " " + name + ": " + text);
        }

        /**
         * Wraps the level text inside Msg:<...>, as in "Msg:< WARN x>". The stack trace that
         * follows comes from printStackTrace, which writes to System.err even for these stdout
         * levels.
         */
        private void logWithException(String text, Throwable e) {
            logString("Msg:<" + text + "> Exception.toString(): <" + e.toString() + "> Stacktrace:\n");
            e.printStackTrace();
        }

        private void logErrorWithException(String text, Throwable e) {
            logErrorString("Msg:<" + text + "> Exception.toString(): <" + e.toString() + "> Stacktrace:\n");
            e.printStackTrace();
        }
    }
}
