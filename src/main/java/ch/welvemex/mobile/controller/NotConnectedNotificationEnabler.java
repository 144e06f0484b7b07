package ch.welvemex.mobile.controller;

/**
 * Lets the caller toggle and query the no-connection notification, and ask whether the connection
 * must be closely monitored.
 */
public interface NotConnectedNotificationEnabler {

  void connectionNotificationChanged(boolean enabled);

  boolean isNoConnectionNotificationSuppressed();

  boolean connectionMustBeCloselyMonitored();
}
