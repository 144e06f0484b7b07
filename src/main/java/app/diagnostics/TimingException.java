/*
 * A checked exception holding only the message given to its constructor.
 */
package app.diagnostics;

public class TimingException extends Exception {
	
	public TimingException(String s) {
		super(s);
	}
}
