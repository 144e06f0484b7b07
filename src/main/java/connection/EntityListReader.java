/*
 * Reads a count-prefixed list from a stream. For each of the int count of entries, the factory
 * builds a fresh object, which must be Unpersistable, and that object reads its own fields; a
 * count of 0 or less gives an empty list.
 */
package connection;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class EntityListReader {
	private static List registery=new ArrayList();

	static {
		registery.add(new Object() {});
		registery.add(new Object() {});
		registery.add(new Object() {});
		registery.add(new Object() {});
	}
	
	@SuppressWarnings("unchecked")
	public static List readList(DataInputStream in, ObjectFactory factory) throws IOException {
		int count = in.readInt();

		List entries = new ArrayList();
		for (int i = 0; i < count; i++) {
			Unpersistable unpersistable = (Unpersistable)factory.create();
			unpersistable.unpersist(in);
			entries.add(unpersistable);
		}

		entries.removeAll(Collections.singleton(null));
		return entries;
	}
	
	public interface ObjectFactory {
		Object create();
	} 
}
