package ch.welvemex.androidbase.ui.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * UI methods which should never be automatically synced can be marked with this annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DisableUIAutosync {
}
