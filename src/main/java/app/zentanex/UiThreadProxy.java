/*
 * Wraps a UI object in a dynamic proxy that moves method calls onto the handler's thread. Each
 * call is logged with its arguments. It runs directly when it is marked DisableUIAutosync or is
 * already on that thread; otherwise it is posted to the handler while the caller waits on a latch
 * for the returned value or the thrown exception. Methods marked NonblockingUICall are posted
 * without waiting.
 */
package app.zentanex;

import android.os.Handler;

import app.alarm.BaseView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.diagnostics.Asserts;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.UITrack;
import ch.welvemex.androidbase.ui.util.DisableUIAutosync;
import ch.welvemex.androidbase.ui.util.NonblockingUICall;
import app.diagnostics.ValueLatch;

/**
 * Use the {@link NonblockingUICall} Annotation for Methods that must be called in the UI Thread, but should not be awaited
 */
public abstract class UiThreadProxy {

    private static final Logger2 LOG = LoggerFactory2.getLogger(UiThreadProxy.class);

    static Logger2 getLogger() {
        return LOG;
    }

    /**
     * Wraps a {@link BaseView} with a {@link android.os.Handler}. All calls to wrapped UI will automatically be moved to
     * the UI Thread, except for methods annotated with {@link OperationQueue}
     */
    public static <T extends BaseView> T wrap(final Class clazz, final Handler handler, final T target) {
        Asserts.assertTrue(handler != null, "Must have a UIhandler to wrap a UI =)");
        InvocationHandler ih = new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, final Method method, final Object[] args) throws Exception {
                String params = "";
                if (args != null) {
                    for (int i = 0, c = args.length; i < c; i++) {
                        params += args[i] + ", ";
                    }
                    // Arguments are joined with commas; for example, the arguments 5 and "x" build
                    // "5, x, ", and cutting the trailing separator leaves "5, x".
                    if (params.endsWith(", ")) {
                        params = params.substring(0, params.length() - 2);
                    }
                }
                UITrack.logUiUpdate(clazz.getSimpleName() + "." + method.getName() + "(" + params.toString() + ")");

                // annotated calls and calls already on the handler's thread are invoked directly
                if (method.isAnnotationPresent(DisableUIAutosync.class) || handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
                    // Running directly on the handler's thread avoids posting to that thread and
                    // then blocking the same thread on a latch that could never be released.
                    getLogger().debug("No Auto-Wrapping required for UI-Call " + target + " " + method.getName());
                    return method.invoke(target, args);
                } else {
                    // The latch carries either the method's return value or the exception thrown
                    // while invoking it.
                    final ValueLatch latch = new ValueLatch(false);

                    handler.post(new Runnable() {

                        public void run() {
                            try {
                                getLogger().debug("Auto-Wrapping UI-Call " + target + " " + method.getName());
                                latch.setValue(method.invoke(target, args));
                            } catch (InvocationTargetException ite) {
                                // The stored exception is the InvocationTargetException wrapper,
                                // so the waiting caller rethrows that wrapper rather than its
                                // cause.
                                latch.setValue(ite);
                                ite.getCause().printStackTrace(System.err);
                                ite.getTargetException().printStackTrace(System.err);
                                Asserts.assertTrueWithCause(false, "Unexpected InvocationTargetException while running ui method: " + method.getName() + " at ", ite.getTargetException());
                            } catch (Exception ex) {
                                ex.getCause().printStackTrace(System.err);
                                Asserts.assertTrue(false, "Unexpected Exception while running ui method: " + ex + " at ");
                                latch.setValue(ex);
                            }
                        }

                    });

                    // non-blocking calls return immediately without waiting for the result
                    if (method.isAnnotationPresent(NonblockingUICall.class)) {
                        // The caller gets null at once, which is only a valid return for void
                        // methods, hence the check.
                        Asserts.assertTrue(method.getReturnType().equals(Void.TYPE), "@NonblockingUICall may only be used for methods returning void!");
                        return null;
                    } else {
                        // Blocks the calling thread until the UI thread has run the method.
                        Object res = latch.awaitValue();
                        if (res instanceof Exception) {
                            throw (Exception) res;
                        } else {
                            return res;
                        }
                    }

                }
            }
        };
        // Proxy.newProxyInstance needs clazz to be an interface. The proxy implements only that
        // interface, so target must implement it too for method.invoke to succeed.
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, ih);
    }
}
