/*
 * Wraps a Provider so that the first result its delegate returns is cached and returned by every
 * later get. provider avoids wrapping twice, get reads the volatile instance without locking once
 * a result exists, and reentrantCheck rejects a delegate that calls back into the same provider
 * and produces a different object.
 */
package di.scoped;

import java.util.Objects;
import javax.inject.Provider;

/** A provider that memoizes the result of its delegate using double-checked locking. */
public final class DoubleCheckProvider implements Provider {

  private static final Object UNINITIALIZED = new Object();

  private volatile Provider delegate;
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheckProvider(Provider delegate) {
    this.delegate = delegate;
  }

  public static Provider provider(Provider delegate) {
    Objects.requireNonNull(delegate);
    // An existing wrapper is returned as is, so wrapping twice still gives a single cache.
    if (delegate instanceof DoubleCheckProvider) {
      return delegate;
    } else {
      return new DoubleCheckProvider(delegate);
    }
  }

  public static Object reentrantCheck(Object currentInstance, Object newInstance) {
    // Passes when nothing is stored yet or the same object is stored; if a recursive get stored a
    // different object, two results exist and it throws.
    boolean isReentrant = !(currentInstance == UNINITIALIZED || currentInstance == newInstance);
    if (isReentrant) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + currentInstance
              + " & "
              + newInstance
              + ". This is likely "
              + "due to a circular dependency.");
    }
    return newInstance;
  }

  @Override
  public Object get() {
    Object result = instance;
    // The lock is taken only while no result is stored, and the second read inside it picks up a
    // result another thread stored meanwhile. If the delegate throws, nothing is stored and the
    // delegate is kept, so the next call tries again.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          instance = reentrantCheck(instance, result);
          /* The delegate is not needed after the first call. */
          delegate = null;
        }
      }
    }
    return result;
  }
}
