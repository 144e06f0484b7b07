/*
 * Wraps another ConfigStore and forwards every call to it under this object's lock, so calls made
 * through the wrapper from different threads do not interleave. Before string writes through
 * setString or set, values for the credential and license keys are checked. A rejected value
 * throws before the wrapped store is touched.
 */
package ch.welvemex.mobile.controller.conf;

import java.util.Map;

public class ProtectedConfigStore implements ConfigStore
{
	private ConfigStore store;

	public ProtectedConfigStore(ConfigStore store)
	{
		this.store = store;
	}

	/**
	 * Only the four listed keys are checked and any other key passes unchanged; a null key throws
	 * NullPointerException from equals.
	 */
	private void ensureValid(String key, String value)
	{
		if(key.equals("USERNAME") || key.equals("PASSWORD") || key.equals("SHUTDOWN_PASSWORD") || key.equals("KPE_LICENSE")) {

			if(!Configuration.isValidCredentials(value)) {
				throw new IllegalArgumentException("ConfigOption " + key + " has validation on it, " + value + " contains illegal chars!"  );
			}
		}
	}

	public synchronized int getInteger(String key, int initValue) {
		return store.getInteger(key, initValue);
	}

	public synchronized String getString(String key, String initValue) {
		return store.getString(key, initValue);
	}

	public synchronized boolean getBoolean(String key, boolean initValue) {
		return store.getBoolean(key, initValue);
	}

	public synchronized void setInteger(String key, int value) {
		store.setInteger(key, value);
	}

	public synchronized void setString(String key, String value) {
		ensureValid(key, value);
		store.setString(key, value);
	}

	public synchronized void setBoolean(String key, boolean value) {
		store.setBoolean(key, value);
	}

	public synchronized void set(String key, String value) {
		ensureValid(key, value);
		store.set(key, value);
	}

	public synchronized void reset(String key) {
		store.reset(key);
	}

	public synchronized void resetAll() {
		store.resetAll();
	}

	public synchronized Map<String, String> getAllOptions()
	{
		return store.getAllOptions();
	}
}
