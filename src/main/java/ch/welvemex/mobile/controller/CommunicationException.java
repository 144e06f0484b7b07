/*
 * Exception for communication failures, built on connection.ChainedException and optionally
 * wrapping a cause.
 */
package ch.welvemex.mobile.controller;

public class CommunicationException extends connection.ChainedException
{
	public CommunicationException()
	{
		// The cast selects the superclass constructor that takes a String.
		super((String) null);
	}
	public CommunicationException(String message)
	{
		super(message);
	}
	public CommunicationException(String message,Exception innerException)
	{
		super(message,innerException);
	}

}
