/*
 * Stores app settings in a SharedPreferences instance behind the ConfigStore interface. Integers
 * are kept as strings and parsed on read, and booleans are kept as real booleans. set picks the
 * type from the text it is given. Every method is synchronized on the instance, and every write
 * uses commit, so the change is written before the call returns.
 */
package ch.welvemex.androidbase.providers;

import android.content.SharedPreferences;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.conf.ConfigStore;

import java.util.HashMap;
import java.util.Map;

public class AndroidConfigStore implements ConfigStore {

    private static final Logger log = LoggerFactory.getLogger(AndroidConfigStore.class);

    private SharedPreferences preferences;
    private boolean notificationIsPaused;

    public AndroidConfigStore(SharedPreferences preferences) {
        this.preferences = preferences;
        this.notificationIsPaused = false;
    }

    @Override
    public synchronized int getInteger(String key, int defaultValue) {
        int result = defaultValue;
        try {
            // The integer is read back from its string form, so a stored "42" yields 42, while a
            // stored "abc" makes parseInt throw and the default is returned.
            result = Integer.parseInt(this.preferences.getString(key, (defaultValue + "")));
        } catch (NumberFormatException e) {
            // keep the default value
        }
        return result;
    }

    @Override
    public synchronized String getString(String key, String defaultValue) {
        String result = defaultValue;
        try {
            result = this.preferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            log.debug("ClassCastException while getting string:" + key + "; using fallback toString conversion.");
            // A key stored as a boolean, for example by set with "true", makes getString throw,
            // and this path turns the stored value into "true" or "false" instead.
            result = this.preferences.getAll().get(key).toString();
        }

        return result;
    }

    @Override
    public synchronized void setInteger(String key, int val) {
        SharedPreferences.Editor editor = this.preferences.edit();
        // Integers are written as text so getInteger can read them with getString and parse them,
        // and getAllOptions shows them as the same digits.
        editor.putString(key, val + "");
        editor.commit();
    }

    @Override
    public synchronized void setString(String key, String val) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key, val);
        editor.commit();
    }


    @Override
    public synchronized void set(String key, String val) {
        // Any case of "true" or "false", such as "TRUE", is stored as a boolean, and everything
        // else is stored as a string.
        if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false")) {
            setBoolean(key, val.equalsIgnoreCase("true"));
        } else {
            setString(key, val);
        }
    }

    @Override
    public synchronized void reset(String key) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    @Override
    public synchronized void resetAll() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.clear();
        editor.commit();
    }

    @Override
    public synchronized void setBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean fallBack) {
        return this.preferences.getBoolean(key, fallBack);
    }


    @Override
    public synchronized Map<String, String> getAllOptions() {
        Map<String, ?> all = this.preferences.getAll();

        Map<String, String> result = new HashMap<>();

        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // toString turns every stored type into text, so booleans appear as "true" or "false"
            // and integers as their digit strings.
            result.put(entry.getKey(), entry.getValue().toString());
        }
        return result;
    }

}
