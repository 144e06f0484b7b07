/*
 * Wraps one object as a key: equality and hash delegate to the wrapped object, and the digest is
 * fed the bytes of its toString() in the f_2.a charset.
 */
package cache.key;

import Q3.k_2;

import java.security.MessageDigest;

import u3.f_2;

/** A key that wraps an arbitrary object. */
public final class ObjectKey implements f_2 {
	private final Object object;

	public ObjectKey(Object object) {
		this.object = k_2.e(object);
	}

	@Override
	public void a(MessageDigest messageDigest) {
		messageDigest.update(this.object.toString().getBytes(f_2.a));
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ObjectKey) {
			ObjectKey other = (ObjectKey) o;
			return this.object.equals(other.object);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.object.hashCode();
	}

	@Override
	public String toString() {
		return "ObjectKey{object=" + this.object + '}';
	}
}
