package ch.welvemex.androidbase.util;

/**
 * Declares a callback with no arguments and no result, onAlertCallback.
 */
public interface IAlertResultCallback {
    void onAlertCallback();
}
