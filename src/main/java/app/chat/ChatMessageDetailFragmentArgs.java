/*
 * Reads a message-detail screen's four arguments from an Android Bundle into a private map and
 * exposes them through typed getters. fromBundle stores every key: a missing Messagelayout,
 * MessageId or ChatId becomes -1, and a missing AlertId becomes a fixed two-character string.
 * Unlike ChatDetailFragmentArgs, an AlertId key that is present with a null value is stored as
 * null and does not throw. Callers of getAlertId must therefore handle null, a real id, and that
 * default string. equals and hashCode cover all four values in the order they are read.
 */
package app.chat;

import android.os.Bundle;

import java.util.HashMap;

public class ChatMessageDetailFragmentArgs {
  private final HashMap arguments;

  private ChatMessageDetailFragmentArgs() {
    this.arguments = new HashMap();
  }

  @SuppressWarnings("unchecked")
  public static ChatMessageDetailFragmentArgs fromBundle(Bundle bundle) {
    ChatMessageDetailFragmentArgs __result = new ChatMessageDetailFragmentArgs();
    // The bundle's class loader is set to this class's loader before any value is read from it.
    bundle.setClassLoader(ChatMessageDetailFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("Messagelayout")) {
      int messagelayout;
      messagelayout = bundle.getInt("Messagelayout");
      __result.arguments.put("Messagelayout", messagelayout);
    } else {
      __result.arguments.put("Messagelayout", -1);
    }
    if (bundle.containsKey("MessageId")) {
      int messageId;
      messageId = bundle.getInt("MessageId");
      __result.arguments.put("MessageId", messageId);
    } else {
      __result.arguments.put("MessageId", -1);
    }
    if (bundle.containsKey("ChatId")) {
      int chatId;
      chatId = bundle.getInt("ChatId");
      __result.arguments.put("ChatId", chatId);
    } else {
      __result.arguments.put("ChatId", -1);
    }
    if (bundle.containsKey("AlertId")) {
      String alertId;
      alertId = bundle.getString("AlertId");
      // A null here is stored as it is, so getAlertId can return null.
      __result.arguments.put("AlertId", alertId);
    } else {
      // The default is a string made of two double-quote characters, so it is not empty and any
      // emptiness test on it will fail.
      __result.arguments.put("AlertId", "\"\"");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public int getMessagelayout() {
    // The stored Integer is unboxed, which works because fromBundle always puts this key.
    return (int) arguments.get("Messagelayout");
  }

  @SuppressWarnings("unchecked")
  public int getMessageId() {
    return (int) arguments.get("MessageId");
  }

  @SuppressWarnings("unchecked")
  public int getChatId() {
    return (int) arguments.get("ChatId");
  }

  @SuppressWarnings("unchecked")
  public String getAlertId() {
    return (String) arguments.get("AlertId");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ChatMessageDetailFragmentArgs that = (ChatMessageDetailFragmentArgs) object;
    if (arguments.containsKey("Messagelayout") != that.arguments.containsKey("Messagelayout")) {
      return false;
    }
    if (getMessagelayout() != that.getMessagelayout()) {
      return false;
    }
    if (arguments.containsKey("MessageId") != that.arguments.containsKey("MessageId")) {
      return false;
    }
    if (getMessageId() != that.getMessageId()) {
      return false;
    }
    if (arguments.containsKey("ChatId") != that.arguments.containsKey("ChatId")) {
      return false;
    }
    if (getChatId() != that.getChatId()) {
      return false;
    }
    if (arguments.containsKey("AlertId") != that.arguments.containsKey("AlertId")) {
      return false;
    }
    // This comparison works with null on either side: two nulls are equal, and null against a
    // string is not.
    if (getAlertId() != null ? !getAlertId().equals(that.getAlertId()) : that.getAlertId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // For example, Messagelayout 100, MessageId 5, ChatId 7 and a null AlertId give 131, then
    // 4066, then 126053, then 3907643.
    result = 31 * result + getMessagelayout();
    result = 31 * result + getMessageId();
    result = 31 * result + getChatId();
    result = 31 * result + (getAlertId() != null ? getAlertId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ChatMessageDetailFragmentArgs{"
        + "Messagelayout=" + getMessagelayout()
        + ", MessageId=" + getMessageId()
        + ", ChatId=" + getChatId()
        + ", AlertId=" + getAlertId()
        + "}";
  }
}
