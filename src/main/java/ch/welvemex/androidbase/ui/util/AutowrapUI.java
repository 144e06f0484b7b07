/*
 * Wraps any BaseUI interface in a dynamic proxy so that every call runs on the thread of a given
 * Handler's Looper. Each call is first recorded through UITrack with its arguments. A call that is
 * already on that thread, or whose method carries DisableUIAutosync, runs directly on the caller's
 * thread. Any other call is posted to the handler. The caller then waits on a ManualResetEvent for
 * the return value or exception that the posted runnable stores, unless the method carries
 * NonblockingUICall, in which case the proxy returns null at once.
 */
package ch.welvemex.androidbase.ui.util;

import static ch.welvemex.mobile.common.AssertUtils.ASSERT;

import android.os.Handler;

import ch.welvemex.androidbase.ui.BaseUI;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.UITrack;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AutowrapUI {
    private static final Logger log = LoggerFactory.getLogger(AutowrapUI.class);
    
    @SuppressWarnings("unchecked")
    public static <I extends BaseUI> I wrapUICalls(final Class<I> iface,
                                                   final Handler uiHandler,
                                                   final I ui)
    {
        // The handler is required because its Looper thread decides whether a call runs directly
        // or is posted.
        ASSERT(uiHandler != null, "Must have a UIhandler to wrap a UI =)");
        
        InvocationHandler ih = new InvocationHandler() {
            public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable
            {
                // Arguments are joined with ", ", so args ("a", 3) give "a, 3". A method with no
                // parameters gets null args, which leaves the string empty and gives, for example,
                // "ChatDetailUI.configHasChanged()".
                String callString = "";
                if (args != null) {
                    for (Object arg : args) {
                        callString += String.valueOf(arg) + ", "; 
                    }
                    if (callString.endsWith(", ")) {
                        callString = callString.substring(0, callString.length() - 2);
                    }
                }
                UITrack.trackUiUpdate(iface.getSimpleName() + "." + method.getName() + "(" + callString.toString() + ")");
                
                
                
                // Thread ids are compared, so a call made on the Looper's own thread is never
                // posted. Posting it and then waiting there would block the thread that has to run
                // it.
                if (method.isAnnotationPresent(DisableUIAutosync.class) ||
                    uiHandler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
                    log.debug("No Auto-Wrapping required for UI-Call " + ui + " " + method.getName()); 
                    return method.invoke(ui, args);
                } else {
                    // The event holds either the UI method's return value or the exception raised
                    // while running it.
                    final ManualResetEvent<Object> result = new ManualResetEvent<Object>(false);
                    uiHandler.post(new Runnable() {
                        public void run()
                        {
                            try {
                                log.debug("Auto-Wrapping UI-Call " + ui + " " + method.getName());
                                Object r = method.invoke(ui, args);
                                result.set(r);
                            }
                            catch (InvocationTargetException e)
                            {
                                // The wrapper exception itself is stored, not its cause, so the
                                // waiting caller rethrows an InvocationTargetException.
                                result.set(e);
                                e.getCause().printStackTrace(System.err);
                                e.getTargetException().printStackTrace(System.err);
                                
                                ASSERT(false, "Unexpected InvocationTargetException while running ui method: " + method.getName() + " at " + "" , e.getTargetException());

                            } 
                            catch (Exception e) {
                                e.getCause().printStackTrace(System.err);
                                ASSERT(false, "Unexpected Exception while running ui method: " + e  + " at " + "");
                                result.set(e);
                            }
                        }
                    });
                    
                    // This check only runs on the posted path. A NonblockingUICall method called
                    // on the Looper thread still runs synchronously above. Here the caller does
                    // not wait, so a later exception never reaches it.
                    if (method.isAnnotationPresent(NonblockingUICall.class)) {
                        ASSERT(method.getReturnType().equals(void.class), "@NonblockingUICall may only be used for methods returning void!");
                        return null;
                    } else {
                        // Blocks the calling thread until the posted runnable stores a result. The
                        // runnable stores one in both its success and its catch branches.
                        Object r = result.waitOne();
                        if (r instanceof Exception) {
                            throw (Exception)r;
                        } else {
                            return r;
                        }
                    }
                }
            }
        };
        // The proxy implements only iface and uses that interface's class loader.
        return (I) Proxy.newProxyInstance(iface.getClassLoader(), new Class[] { iface }, ih);
    }
}
