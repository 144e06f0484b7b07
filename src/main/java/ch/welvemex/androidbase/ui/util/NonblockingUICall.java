package ch.welvemex.androidbase.ui.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * UI methods which should never block the in the app state machine should be marked with this annotation.
 * Those may still be called on the ui thread directly, but waiting, blocking or just working long is not premitted.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NonblockingUICall {
}
