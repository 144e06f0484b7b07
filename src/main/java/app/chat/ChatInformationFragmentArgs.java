/*
 * Reads a chat-information screen's ChatID and IsPtt flag from an Android Bundle into a private
 * map and exposes them through typed getters. A missing ChatID becomes -1 and a missing IsPtt
 * becomes false, so every instance built by fromBundle holds both keys. equals and hashCode depend
 * only on those two values.
 */
package app.chat;

import android.os.Bundle;

import java.util.HashMap;

public class ChatInformationFragmentArgs {
  private final HashMap arguments;

  private ChatInformationFragmentArgs() {
    this.arguments = new HashMap();
  }

  @SuppressWarnings("unchecked")
  public static ChatInformationFragmentArgs fromBundle(Bundle bundle) {
    ChatInformationFragmentArgs __result = new ChatInformationFragmentArgs();
    bundle.setClassLoader(ChatInformationFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("ChatID")) {
      int chatID;
      chatID = bundle.getInt("ChatID");
      __result.arguments.put("ChatID", chatID);
    } else {
      __result.arguments.put("ChatID", -1);
    }
    if (bundle.containsKey("IsPtt")) {
      boolean isPtt;
      isPtt = bundle.getBoolean("IsPtt");
      __result.arguments.put("IsPtt", isPtt);
    } else {
      __result.arguments.put("IsPtt", false);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public int getChatID() {
    return (int) arguments.get("ChatID");
  }

  @SuppressWarnings("unchecked")
  public boolean getIsPtt() {
    // The stored Boolean is unboxed, and it is never null because fromBundle always stores a
    // primitive or a default.
    return (boolean) arguments.get("IsPtt");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ChatInformationFragmentArgs that = (ChatInformationFragmentArgs) object;
    if (arguments.containsKey("ChatID") != that.arguments.containsKey("ChatID")) {
      return false;
    }
    if (getChatID() != that.getChatID()) {
      return false;
    }
    // Both keys are always stored, so these presence checks match and only the values decide
    // equality.
    if (arguments.containsKey("IsPtt") != that.arguments.containsKey("IsPtt")) {
      return false;
    }
    if (getIsPtt() != that.getIsPtt()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + getChatID();
    // For example, ChatID 42 with IsPtt true gives 31 + 42 = 73, then 73 * 31 + 1 = 2264.
    result = 31 * result + (getIsPtt() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ChatInformationFragmentArgs{"
        + "ChatID=" + getChatID()
        + ", IsPtt=" + getIsPtt()
        + "}";
  }
}
