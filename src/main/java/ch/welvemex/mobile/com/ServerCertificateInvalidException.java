/*
 * Throwable for server-certificate failures; the wrapped exception sits in the public
 * innerException field, not in getCause().
 */
package ch.welvemex.mobile.com;

public class ServerCertificateInvalidException extends Throwable
{
	public Exception innerException;
	
	public ServerCertificateInvalidException ()
	{
	}
	
	public ServerCertificateInvalidException (Exception innerException)
	{
		this.innerException = innerException;
	}
	
}
