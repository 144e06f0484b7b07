/*
 * Builds one cache signature per package name and keeps it in a static concurrent map, so later
 * calls return the same key object. The key wraps the version code as a string, or a random UUID
 * string when the package info cannot be resolved.
 */
package cache.key;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import u3.f_2;

/** Produces a signature based on the application's version code. */
public abstract class AppVersionSignature {
	private static final ConcurrentMap signatureCache = new ConcurrentHashMap();

	private static PackageInfo getPackageInfo2(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
			return null;
		}
	}


	private static String getVersionString(PackageInfo packageInfo) {
		// The UUID fallback produces a key that matches no other key, but once cached it stays
		// fixed for the rest of the process.
		return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
	}

	/**
	 * Obtains a signature based on the application version code.
	 */
	public static f_2 obtain(Context context) {
		String packageName = context.getPackageName();

		f_2 result = (f_2) signatureCache.get(packageName);
		if (result == null) {
			result = createSignature(context);


			// putIfAbsent settles a race between threads: if another thread stored a key first,
			// its value is returned, so every caller shares one instance.
			f_2 currentResult = (f_2) signatureCache.putIfAbsent(packageName, (f_2) result);
			if (currentResult != null) {
				result = currentResult;
			}
		}

		return (f_2) result;
	}

	private static f_2 createSignature(Context context) {
		PackageInfo packageInfo = getPackageInfo2(context);
		final String versionString = getVersionString(packageInfo);
		return new ObjectKey(versionString);
	}
}
