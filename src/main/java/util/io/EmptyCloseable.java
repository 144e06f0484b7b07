/*
 * A Closeable that does nothing: empty() ignores its arguments and returns one shared instance,
 * and close() has no effect, even if repeated.
 */
package util.io;

import java.io.Closeable;

public final class EmptyCloseable implements Closeable {

	private static final EmptyCloseable EMPTY = new EmptyCloseable(false, null);

	private EmptyCloseable(final boolean startTransaction, final CloseAction closeAction) {
	}

	public static EmptyCloseable empty(final boolean startTransaction, final CloseListener closeAction) {
		return EMPTY;
	}


	@Override
	public final void close() {
	}
}
