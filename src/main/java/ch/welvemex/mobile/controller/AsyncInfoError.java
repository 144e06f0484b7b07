/*
 * Error that carries a code, a message and extra data, and whose resolved and notResolvable
 * callbacks do nothing.
 */
package ch.welvemex.mobile.controller;

public class AsyncInfoError extends ResolvableError
{
	private final Object additionalData;
	
	public AsyncInfoError(int code, String message,Object additionalData)
	{
		super(code, message);
		this.additionalData=additionalData;
	}

	@Override
	public void resolved()
	{
		return;
	}

	@Override
	public void notResolvable()
	{
		return;
	}

}
