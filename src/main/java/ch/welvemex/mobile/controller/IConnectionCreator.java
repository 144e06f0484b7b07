/*
 * Declares how sockets are produced and how the outcome of a connection attempt is reported back.
 * createConnection takes either a fallback network alone or a preferred SocketFactory and network
 * plus a fallback, and both forms may throw TimeoutException or IOException. Callers then report
 * authenticated, couldNotAuthenticate or protocollError, and getLastConnectFailureReasons returns
 * TimedException entries.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.common.NetworkType;
import ch.welvemex.mobile.common.TimeoutException;

import java.io.IOException;
import java.util.List;

import javax.net.SocketFactory;
import connection.TimedException;

public interface IConnectionCreator {


  ISocket checkForHigherConnectionPrio();

  ISocket createConnection(NetworkType fallbackNetworkType) throws TimeoutException, IOException;

  ISocket createConnection(SocketFactory preferredSocketFactory, NetworkType preferredNetworkType, NetworkType fallbackNetworkType) throws TimeoutException, IOException;

  void authenticated();

  void couldNotAuthenticate(Exception circumstance);

  void protocollError(Exception circumstance);

  void addFailureReason(Exception failureReason);


  String getCurrentAddress();

  List<TimedException> getLastConnectFailureReasons();
}
