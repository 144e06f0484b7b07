package app.config;

import java.util.HashMap;
import java.util.Map;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

/**
 * Keeps every option as text in an in-memory map.
 */
public class MemoryStore implements PrefsApi {

    private static final Logger2 log = LoggerFactory2.getLogger(MemoryStore.class);

    protected Map<String, String> map = new HashMap<String, String>();

    @Override
    public synchronized Map getAll() {
        return map;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        if (map.containsKey(key)) {
            return map.get(key).toLowerCase().equals("true");
        }
        setBoolean(key, defaultValue);
        log.debug("There was no entry for " + key + " so default was stored!");
        return defaultValue;
    }

    @Override
    public synchronized int getInt(String key, int defaultValue) {
        if (map.containsKey(key)) {
            return Integer.parseInt(map.get(key));
        }
        setInt(key, defaultValue);
        log.debug("There was no entry for " + key + " so default was stored!");
        return defaultValue;
    }

    @Override
    public synchronized String getString(String key, String defaultValue) {
        if (map.containsKey(key)) {
            return map.get(key);
        }
        setString(key, defaultValue);
        log.debug("There was no entry for " + key + " so default was stored!");
        return defaultValue;
    }

    @Override
    public synchronized void setBoolean(String key, boolean value) {
        map.put(key, Boolean.toString(value));
    }

    @Override
    public synchronized void setInt(String key, int value) {
        map.put(key, Integer.toString(value));
    }

    @Override
    public synchronized void setString(String key, String value) {
        map.put(key, value);
    }

    @Override
    public synchronized void putValue(String key, String value) {
        map.put(key, value);
    }

    @Override
    public synchronized void remove(String key) {
        map.remove(key);
    }

    @Override
    public synchronized void clear() {
        map.clear();
    }
}
