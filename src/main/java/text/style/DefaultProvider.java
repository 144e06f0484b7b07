package text.style;

import Y.A1_2;

/**
 * Provider that delegates to a shared default instance
 *
 */
public final class DefaultProvider implements Provider {

	/**
	 * Default implementation of a Provider
	 */
	public static final DefaultProvider INSTANCE = new DefaultProvider();
	/**
	 * Created once at class load; every get call forwards to it. STABILITY is always 8.
	 */
	private static Provider delegate = new ChatStringFormatter();
	public static final int STABILITY;

	static {
		STABILITY = 8;
	}

	private DefaultProvider() {}

	@Override
	public A1_2 get() {
		return delegate.get();
	}
}
