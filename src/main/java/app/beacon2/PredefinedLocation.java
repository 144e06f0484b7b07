/*
 * Wraps a fixed location name as a Location2 that is equal to, and hashes like, any other instance
 * with the same name. It has no time and always reports itself invalid.
 */
package app.beacon2;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Stores a fixed, predefined location identified by its name.
 */
final class PredefinedLocation implements LocationCollector.Location2 {
	private String name;

	@Override
	public long getTimestamp() {
		// The timestamp is always 0 because these locations are not tied to a reading.
		return 0;
	}

	public PredefinedLocation(String name) {
		this.name = name;
	}

	@Override
	public String describe() {
		return "Predefined(" + name + ")";
	}

	@Override
	public boolean isValid() {
		// This is false for every instance, whatever the name holds.
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so no subclass instance ever counts as equal.
		Class<?> clazz = obj.getClass();
		if (PredefinedLocation.class != clazz)
			return false;
		PredefinedLocation other = (PredefinedLocation) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null name gives 31, and any other name gives 31 plus the name's hash.
		result = prime * result + (name == null ? 0 : name.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "<" + name + ">";
	}

	@Override
	public void unpersist(DataInputStream in) throws IOException {
		// unpersist() reads only the name.
		name = in.readUTF();
	}
}
