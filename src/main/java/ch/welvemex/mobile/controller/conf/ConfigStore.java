/*
 * Key-value configuration contract: typed getters that take a fallback value, typed and plain
 * string setters, removal of one key or of all keys, and every option as strings.
 */
package ch.welvemex.mobile.controller.conf;

import java.util.Map;

public interface ConfigStore
{
  public int getInteger(String key, int initValue);
  public String getString(String key, String initValue);
  public boolean getBoolean(String key, boolean initValue);

  public void setInteger(String key, int value);
  public void setString(String key, String value);
  public void setBoolean(String key, boolean value);

  public void set(String key, String value);
  public void reset(String key);
  public void resetAll();

  public Map<String, String>  getAllOptions();
}
