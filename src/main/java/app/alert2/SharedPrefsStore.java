/*
 * Adapts SharedPreferences to PrefsApi, with every method synchronized on the instance. Integers
 * are stored as strings and parsed on read, while booleans are stored natively. Each write commits
 * synchronously. putValue sends "true"/"false" text to the boolean setter and all other text to
 * the string setter.
 */
package app.alert2;

import android.content.SharedPreferences;

import java.util.Map;

import app.config.PrefsApi;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class SharedPrefsStore implements PrefsApi {

    private static final Logger2 logger = LoggerFactory2.getLogger(SharedPrefsStore.class);
    private SharedPreferences prefs;
    private boolean initialized;

    public SharedPrefsStore(final SharedPreferences prefs) {
        this.prefs = prefs;
        initialized = false;
    }

    @Override
    public synchronized Map getAll() {
        final SharedPreferences sp = prefs;
        Map ret = new java.util.HashMap();
        for (Map.Entry e : sp.getAll().entrySet()) {
            ret.put(e.getKey(), e.getValue().toString());
        }
        return ret;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        final SharedPreferences sp = prefs;
        return sp.getBoolean(key, defaultValue);
    }

    @Override
    public synchronized int getInt(String key, int defaultValue) {
        final SharedPreferences sp = prefs;
        // The default is passed as text, so a missing key parses back to it. Text that is not a
        // number, such as "abc", also returns defaultValue.
        String s = sp.getString(key, "" + defaultValue);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }

    @Override
    public synchronized String getString(String key, String defaultValue) {
        final SharedPreferences sp = prefs;
        try {
            return sp.getString(key, defaultValue);
        } catch (ClassCastException cce) {
            logger.debug("ClassCastException while getting string:" + key + "; using fallback toString conversion.");
            return sp.getAll().get(key).toString();
        }
    }

    @Override
    public synchronized void setBoolean(String key, boolean value) {
        final SharedPreferences sp = prefs;
        // commit writes to storage before returning, unlike apply.
        sp.edit().putBoolean(key, value).commit();
    }

    @Override
    public synchronized void setInt(String key, int value) {
        final SharedPreferences sp = prefs;
        // Stored as text so getInt, which reads a string, can parse it.
        sp.edit().putString(key, "" + value).commit();
    }

    @Override
    public synchronized void setString(String key, String value) {
        final SharedPreferences sp = prefs;
        sp.edit().putString(key, value).commit();
    }

    @Override
    public synchronized void remove(String key) {
        final SharedPreferences sp = prefs;
        sp.edit().remove(key).commit();
    }

    @Override
    public synchronized void clear() {
        final SharedPreferences sp = prefs;
        sp.edit().clear().commit();
    }

    @Override
    public synchronized void putValue(String key, String value) {
        // The match ignores case, so "TRUE" is stored as boolean true. Any other text, including
        // "5", is stored as a string, which getInt can still parse. A null value throws
        // NullPointerException.
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            setBoolean(key, value.equalsIgnoreCase("true"));
        } else {
            setString(key, value);
        }
    }

}
