/*
 * Keeps configuration in a HashMap held only in memory, with every value stored as a string. A
 * getter that misses stores the given fallback and returns it, so a later read returns that stored
 * value even if a different fallback is passed.
 */
package ch.welvemex.mobile.controller.conf;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class UnpersistedConfigStore implements ConfigStore
{
  private static final Logger log = LoggerFactory.getLogger(UnpersistedConfigStore.class);

  protected Map<String, String> map = new HashMap<String, String>();

  public synchronized int getInteger(String key, int initValue) {

    if (map.containsKey(key)) {
      // Throws NumberFormatException if the key was written through set or setString with text
      // that is not an integer, e.g. "5 min".
      return Integer.parseInt(map.get(key).toString());
    } else {
      setInteger(key, initValue);

      log.debug("There was no entry for " + key + " so default was stored!");

      return initValue;
    }
  }

  public synchronized String getString(String key, String initValue) {
    if (map.containsKey(key)) {
      return map.get(key).toString();
    } else {
      setString(key, initValue);

      log.debug("There was no entry for " + key + " so default was stored!");

      return initValue;
    }
  }

  public synchronized void setInteger(String key, int value) {
    Integer integer = new Integer(value);
    map.put(key, integer.toString());
  }

  public synchronized void setString(String key, String value) {
    map.put(key, value);
  }

  public synchronized void resetAll() {
    map.clear();
  }

  public synchronized void set(String key, String value) {
    map.put(key, value);
  }

  public synchronized void reset(String key) {
    map.remove(key);
  }

  public synchronized boolean getBoolean(String key, boolean initValue) {
    if (map.containsKey(key)) {
      // Any letter case of "true" reads as true, e.g. "TRUE"; every other stored text, such as
      // "yes" or "1", reads as false.
      return map.get(key).toString().toLowerCase().equals("true");
    } else {
      setBoolean(key, initValue);

      log.debug("There was no entry for " + key + " so default was stored!");

      return initValue;
    }

  }

  public synchronized void setBoolean(String key, boolean value) {
    Boolean b = new Boolean(value);
    map.put(key, b.toString().toLowerCase());
  }

  /**
   * Returns the backing map itself, not a copy, and without taking the lock, so changes made to it
   * alter this store.
   */
  @Override
  public Map<String, String> getAllOptions() {
    return map;
  }
}
