/*
 * Receives a network type, a current and a candidate SocketFactory and two flags for a possible
 * handover, and reports the InetAddress currently connected.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.common.NetworkType;

import java.net.InetAddress;

import javax.net.SocketFactory;

public interface IProactiveHandoverManager {


  void maybeHandover(NetworkType networkType,SocketFactory currentSocketFactory,SocketFactory candidateSocketFactory,boolean didLoseAdvantage,boolean forceHandover);

  InetAddress getCurrentConnectedInetAddress();
}
