/*
 * Builds a mutable, raw-typed key-value pair backed by AbstractMap.SimpleEntry.
 */
package connection;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapEntries {
	public static Map.Entry newEntry(Object key, Object value) {
		return new AbstractMap.SimpleEntry(key, value);
	}
}
