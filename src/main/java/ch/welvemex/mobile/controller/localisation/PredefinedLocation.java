package ch.welvemex.mobile.controller.localisation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A fixed marker location identified by its name (see the shared instances in
 * ILocationCollector.ILocation). It never counts as a valid position.
 */
final class PredefinedLocation implements ILocationCollector.ILocation {
	private String name;

	public PredefinedLocation(String name) {
		this.name = name;
	}

	@Override
	public boolean isLocationValid() {
		return false;
	}

	@Override
	public long getTimestamp() {
		// The marker has no time of capture.
		return 0;
	}

	@Override
	public String toDebugString() {
		return "Predefined(" + name + ")";
	}

	@Override
	public void persist(DataOutputStream dos) throws IOException {
		dos.writeUTF(name);
	}

	@Override
	public void unpersist(DataInputStream dis) throws IOException {
		name = dis.readUTF();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || PredefinedLocation.class != obj.getClass())
			return false;
		PredefinedLocation other = (PredefinedLocation) obj;
		return name == null ? other.name == null : name.equals(other.name);
	}

	@Override
	public int hashCode() {
		return 31 + (name == null ? 0 : name.hashCode());
	}

	@Override
	public String toString() {
		return "<" + name + ">";
	}
}
