/*
 * Logger provider that writes each message as one console line, prefixed by the calling thread's
 * id and the logging class's simple name. Error and fatal go to System.err; debug, info and warn
 * go to System.out. Forms taking a Throwable add its toString to the line, then print its stack
 * trace.
 */
package app.diagnostics;

public class ConsoleLoggerProvider implements LoggerFactory2.LoggerProvider {
    public ConsoleLoggerProvider() {
    }

    @Override
    public Logger2 getLogger(Class type) {
        return new ConsoleLoggerProvider.ConsoleLogger(type);
    }

    private static final class ConsoleLogger implements Logger2 {
        private String name;

        public ConsoleLogger(Class type) {
            // Only the simple name is kept, so same-named classes in different packages print
            // alike.
            this.name = type.getSimpleName();
        }

        private void writeErr(String msg) {
            // For thread 12 and class AppFiles, error("x") prints "12 AppFiles:  ERROR x", with
            // two spaces because each level tag starts with one.
            System.err.println(Thread.currentThread().getId() + " " + this.name + ": " + msg);
        }

        private void writeErrWithTrace(String msg, Throwable e) {
            this.writeErr("Msg:<" + msg + "> Exception.toString(): <" + e.toString() + "> Stacktrace:\n");
            // printStackTrace writes to System.err, so for info, warn and debug the header and the
            // trace land on different streams.
            e.printStackTrace();
        }

        private void writeOut(String msg) {
            System.out.println(Thread.currentThread().getId() + " " + this.name + ": " + msg);
        }

        private void writeOutWithTrace(String msg, Throwable e) {
            this.writeOut("Msg:<" + msg + "> Exception.toString(): <" + e.toString() + "> Stacktrace:\n");
            e.printStackTrace();
        }

        @Override
        public void error(String message) {
            this.writeErr(" ERROR " + message);
        }

        @Override
        public void debug(String message) {
            this.writeOut(" DEBUG " + message);
        }

        @Override
        public void info(String message) {
            this.writeOut(" INFO " + message);
        }

        @Override
        public void warn(String message) {
            this.writeOut(" WARN " + message);
        }

        @Override
        public void fatal(String message, Throwable throwable) {
            this.writeErrWithTrace(" FATAL " + message, throwable);
        }

        @Override
        public void error(String message, Throwable throwable) {
            this.writeErrWithTrace(" ERROR " + message, throwable);
        }

        @Override
        public void fatal(String message) {
            this.writeErr(" FATAL " + message);
        }

        @Override
        public void info(String message, Throwable throwable) {
            this.writeOutWithTrace(" INFO " + message, throwable);
        }

        @Override
        public void warn(String message, Throwable throwable) {
            this.writeOutWithTrace(" WARN " + message, throwable);
        }

        @Override
        public void debug(String message, Throwable throwable) {
            this.writeOutWithTrace(" DEBUG " + message, throwable);
        }
    }
}
