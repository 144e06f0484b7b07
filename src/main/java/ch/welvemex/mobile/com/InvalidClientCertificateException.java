/*
 * Throwable for client-certificate failures; the wrapped exception sits in the public
 * innerException field, not in getCause().
 */
package ch.welvemex.mobile.com;

public class InvalidClientCertificateException extends Throwable
{
	public Exception innerException;


	public InvalidClientCertificateException ()
	{
	}

	public InvalidClientCertificateException (Exception innerException)
	{
		this.innerException = innerException;
	}
}
