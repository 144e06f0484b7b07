/*
 * Reads a chat-detail screen's two arguments from an Android Bundle into a private map and returns
 * them through typed getters. fromBundle is the only way to build an instance, and it always
 * stores both keys. A missing ChatID becomes -1 and a missing AlertID becomes an empty string. An
 * AlertID key that is present but null makes fromBundle throw IllegalArgumentException. equals,
 * hashCode and toString compare, hash and print the two stored values.
 */
package app.chat;

import android.os.Bundle;

import java.util.HashMap;

public class ChatDetailFragmentArgs {
  private final HashMap arguments;

  private ChatDetailFragmentArgs() {
    this.arguments = new HashMap();
  }

  @SuppressWarnings("unchecked")
  public static ChatDetailFragmentArgs fromBundle(Bundle bundle) {
    ChatDetailFragmentArgs __result = new ChatDetailFragmentArgs();
    bundle.setClassLoader(ChatDetailFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("ChatID")) {
      int chatID;
      chatID = bundle.getInt("ChatID");
      __result.arguments.put("ChatID", chatID);
    } else {
      __result.arguments.put("ChatID", -1);
    }
    if (bundle.containsKey("AlertID")) {
      String alertID;
      alertID = bundle.getString("AlertID");
      if (alertID == null) {
        throw new IllegalArgumentException("Argument \"AlertID\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("AlertID", alertID);
    } else {
      __result.arguments.put("AlertID", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public int getChatID() {
    // The stored Integer is unboxed, which works because fromBundle always puts this key.
    return (int) arguments.get("ChatID");
  }

  @SuppressWarnings("unchecked")
  public String getAlertID() {
    return (String) arguments.get("AlertID");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ChatDetailFragmentArgs that = (ChatDetailFragmentArgs) object;
    // Both keys are always present after fromBundle, so each presence check matches and the
    // comparison comes down to the values.
    if (arguments.containsKey("ChatID") != that.arguments.containsKey("ChatID")) {
      return false;
    }
    if (getChatID() != that.getChatID()) {
      return false;
    }
    if (arguments.containsKey("AlertID") != that.arguments.containsKey("AlertID")) {
      return false;
    }
    if (getAlertID() != null ? !getAlertID().equals(that.getAlertID()) : that.getAlertID() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + getChatID();
    // The result is 31 * (31 + ChatID) plus the AlertID hash, and a null AlertID would add 0.
    result = 31 * result + (getAlertID() != null ? getAlertID().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ChatDetailFragmentArgs{"
        + "ChatID=" + getChatID()
        + ", AlertID=" + getAlertID()
        + "}";
  }
}
