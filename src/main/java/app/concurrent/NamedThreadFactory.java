/*
 * Creates threads through the platform's default factory and gives every one the same fixed name.
 * Each task is wrapped in a PriorityRunnable, which resets the thread priority before the task
 * runs.
 */
package app.concurrent;


import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final String threadName;

    public NamedThreadFactory(String name) {
        Objects.requireNonNull(name, "Name must not be null");
        this.threadName = name;
    }

    public final Thread newThread(Runnable runnable) {
        Thread result = this.defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        result.setName(this.threadName);
        return result;
    }
}
