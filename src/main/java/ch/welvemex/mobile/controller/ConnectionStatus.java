/*
 * Connection states; ConnectionMonitor reconnects on every value except CONNECTED.
 */
package ch.welvemex.mobile.controller;

public enum ConnectionStatus {

	USER_ERROR,
	CONNECTING,
	AUTHENTICATING,
	CONNECTED,
	TIMED_OUT,
	UNREACHABLE,
	UNKNOWN,
	WRONG_CREDENTIALS,
	CLOSED,
	SERVER_SHUTDOWN,
	DISCONNECTING
}
