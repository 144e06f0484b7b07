package connection;

import java.io.DataInputStream;
import java.io.IOException;

/** Interface for objects that can restore their state from a stream */
public interface Unpersistable {
	/**
	 * Restores state from the stream's current position.
	 */
	public void unpersist(DataInputStream dis) throws IOException;
}
