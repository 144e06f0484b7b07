/*
 * A single callback with an int status, a text and an installed flag.
 */
package connection;

public interface LogListener {
	
	public void onLog(int status, String text, boolean installed);

}
