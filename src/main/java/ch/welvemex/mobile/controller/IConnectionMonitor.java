/*
 * Declares control of a connection watcher: status notifications in, pause, resume, immediate
 * reconnect with a reason, shutdown, and an active-connection query.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.xml.entities.LogoutReason;

public interface IConnectionMonitor {

  void stateChanged(ConnectionStatus connectionStatus);

  void pause();
  void resume();
  boolean reconnectNow(LogoutReason reason);

  void shutdown();

  boolean hasActiveConnection();
}
