package cache.key;

import Q3.l_2;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import u3.f_2;

/** A key that combines the application version signature with the night mode bits of the uiMode. */
public final class UiModeKey implements f_2 {
	private final int uiMode;
	private final f_2 key;

	private UiModeKey(final int uiMode, final f_2 key) {
		this.uiMode = uiMode;
		this.key = key;
	}

	/**
	 * Obtain a new key based on the current application uiMode.
	 *
	 * @param context A Context.
	 */
	public static f_2 obtain(final Context context) {
		f_2 key = AppVersionSignature.obtain(context);
		// Only the night bits are kept, so other uiMode changes leave the key unchanged.
		final int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return new UiModeKey(uiMode, key);
	}

	@Override
	public void a(final MessageDigest messageDigest) {
		key.a(messageDigest);
		// The version key is written first, then uiMode as 4 big-endian bytes. equals and hashCode
		// use the same two fields.
		messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof UiModeKey) {
			UiModeKey other = (UiModeKey) o;
			return uiMode == other.uiMode && key.equals(other.key);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return l_2.o(key, uiMode);
	}
}
