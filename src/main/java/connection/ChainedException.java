/*
 * An Exception subclass taking a message, optionally with a cause.
 */
package connection;

public class ChainedException extends Exception 
{
	public ChainedException(String message) 
	{
		super(message);
	}

	public ChainedException(String message, Exception cause)
	{
		super(message, cause);
	}
}
