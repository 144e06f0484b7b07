package app.config;

import java.util.Map;

/**
 * Key/value store behind AppConfig. Every value is kept as text; the getters take the default to
 * use while the key has no entry.
 */
public interface PrefsApi {

    Map getAll();

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);

    void setBoolean(String key, boolean value);

    void setInt(String key, int value);

    void setString(String key, String value);

    /**
     * Stores raw text under any key, whatever type its getter expects.
     */
    void putValue(String key, String value);

    void remove(String key);

    void clear();
}
