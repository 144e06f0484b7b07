package app.config;

import java.util.Map;

/**
 * Wraps the store AppConfig reads and writes: synchronizes every call and checks credential values
 * before writing them through to the wrapped store.
 */
public class BatteryConstants implements PrefsApi {

    private final PrefsApi store;

    public BatteryConstants(PrefsApi store) {
        this.store = store;
    }

    private void ensureValid(String key, String value) {
        if (key.equals("USERNAME") || key.equals("PASSWORD") || key.equals("SHUTDOWN_PASSWORD") || key.equals("KPE_LICENSE")) {
            if (!AppConfig.isAcceptedChars(value)) {
                throw new IllegalArgumentException("ConfigOption " + key + " has validation on it, " + value + " contains illegal chars!");
            }
        }
    }

    @Override
    public synchronized Map getAll() {
        return store.getAll();
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    @Override
    public synchronized int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    @Override
    public synchronized String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    @Override
    public synchronized void setBoolean(String key, boolean value) {
        store.setBoolean(key, value);
    }

    @Override
    public synchronized void setInt(String key, int value) {
        store.setInt(key, value);
    }

    @Override
    public synchronized void setString(String key, String value) {
        ensureValid(key, value);
        store.setString(key, value);
    }

    @Override
    public synchronized void putValue(String key, String value) {
        ensureValid(key, value);
        store.putValue(key, value);
    }

    @Override
    public synchronized void remove(String key) {
        store.remove(key);
    }

    @Override
    public synchronized void clear() {
        store.clear();
    }
}
