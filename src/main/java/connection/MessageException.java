/*
 * An Exception subclass carrying only a message.
 */
package connection;

public class MessageException extends Exception {

	public MessageException(String message) {
		super(message);
	}
}
