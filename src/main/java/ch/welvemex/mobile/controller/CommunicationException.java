package ch.welvemex.mobile.controller;

public class CommunicationException extends Exception
{
	public CommunicationException()
	{
	}
	public CommunicationException(String message)
	{
		super(message);
	}
	/**
	 * Keeps the underlying exception as the cause.
	 */
	public CommunicationException(String message,Exception innerException)
	{
		super(message,innerException);
	}

}
