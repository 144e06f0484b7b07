/*
 * Static holder for a sound notifier supplied by the platform. Calls are forwarded to it once it
 * is set, and are only logged at debug level while none is registered.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

public class AccusticBackgroundProvider {

	private final static Logger log = LoggerFactory.getLogger(AccusticBackgroundProvider.class);
	
	public interface IAccusticBackgoundProvider {
		public void startNotifyingWith(String tone, int repeatCount);
		public void stopNotifying();
	}

	/**
	 * Null means this system has no notifier, and setProvider(null) restores that state.
	 */
	private static IAccusticBackgoundProvider provider = null;
	
	public static void setProvider(IAccusticBackgoundProvider provider) {
		AccusticBackgroundProvider.provider = provider;
	}
	
	/**
	 * Without a provider the call is dropped, and the caller gets no error.
	 */
	public static void startNotifyingWith(String tone, int repeatCount) {
		if (AccusticBackgroundProvider.provider == null) {
			log.debug("There is no Provider on this system. Cannot startNotifyingWith.");
		} else {
			AccusticBackgroundProvider.provider.startNotifyingWith(tone, repeatCount);
		}
	}
	
	public static void stopNotifying() {
		if (AccusticBackgroundProvider.provider == null) {
			log.debug("There is no Provider on this system. Cannot stopNotifying.");
		} else {
			AccusticBackgroundProvider.provider.stopNotifying();
		}
	}
}
