/*
 * Throwable for otherwise unclassified SSL errors; the wrapped exception is kept in
 * innerException, not in getCause().
 */
package ch.welvemex.mobile.com;

public class UnknownSSLErrorException extends Throwable
{
	public Exception innerException;


	public UnknownSSLErrorException ()
	{
	}

	public UnknownSSLErrorException (Exception innerException)
	{
		this.innerException = innerException;
	}
}
