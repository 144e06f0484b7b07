/*
 * Builds the navigation directions for the chat action. create() returns a builder whose setters
 * store ChatID and IsPtt in a map. getArguments turns them into a Bundle, using -1 and false for
 * any value that was never set. The action id is fixed to R.id.action_to_chat, and equality and
 * hashing combine the two arguments with that id.
 */
package ch.welvemex.novaalert.ui.ptt;

import androidx.navigation.NavDirections;

import android.os.Bundle;

import androidx.annotation.NonNull;

import ch.welvemex.novaalert.R;

import java.util.HashMap;

public abstract class ActionToChatDirections {
  @NonNull
  public static ActionToChatInformation create() {
    return new ActionToChatInformation();
  }

  /**
   * Keeps arguments in an untyped map so a value that was never set stays distinct from a default
   * until getArguments fills the default in.
   */
  public static class ActionToChatInformation implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * Private, so instances come only from create().
     */
    private ActionToChatInformation() {
    }

    @NonNull
    public ActionToChatDirections.ActionToChatInformation setChatId(int ChatID) {
      // Stored boxed under the same key string that getArguments and getChatId read back; the
      // setter returns this so calls can be chained.
      this.arguments.put("ChatID", ChatID);
      return this;
    }

    @NonNull
    public ActionToChatDirections.ActionToChatInformation setPtt(boolean IsPtt) {
      this.arguments.put("IsPtt", IsPtt);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __outArguments = new Bundle();
      // Example: create().setPtt(true) with no setChatId call yields a Bundle with ChatID -1 and
      // IsPtt true.
      if (this.arguments.containsKey("ChatID")) {
        int chatId = (Integer)this.arguments.get("ChatID");
        __outArguments.putInt("ChatID", chatId);
      } else {
        __outArguments.putInt("ChatID", -1);
      }

      if (this.arguments.containsKey("IsPtt")) {
        boolean isPtt = (Boolean)this.arguments.get("IsPtt");
        __outArguments.putBoolean("IsPtt", isPtt);
      } else {
        __outArguments.putBoolean("IsPtt", false);
      }

      return __outArguments;
    }

    @Override
    public int getActionId() {
      return R.id.action_to_chat;
    }

    public int getChatId() {
      // Returns the stored value directly, without the -1 default that getArguments applies.
      return (Integer)this.arguments.get("ChatID");
    }

    public boolean isPtt() {
      return (Boolean)this.arguments.get("IsPtt");
    }

    public boolean equals(Object object) {
      if (this == object) {
        return true;
      } else if (object != null && this.getClass() == object.getClass()) {
        ActionToChatDirections.ActionToChatInformation that = (ActionToChatDirections.ActionToChatInformation)object;
        // Both sides must agree on which keys were set before their values are compared, and
        // finally on the action id.
        if (this.arguments.containsKey("ChatID") != that.arguments.containsKey("ChatID")) {
          return false;
        } else if (this.getChatId() != that.getChatId()) {
          return false;
        } else if (this.arguments.containsKey("IsPtt") != that.arguments.containsKey("IsPtt")) {
          return false;
        } else if (this.isPtt() != that.isPtt()) {
          return false;
        } else {
          return this.getActionId() == that.getActionId();
        }
      } else {
        return false;
      }
    }

    public int hashCode() {
      // Combines the values with multiplier 31: for ChatID 5 and IsPtt true, 31*1+5 = 36, then
      // 36*31+1 = 1117, then 1117*31 plus the action id.
      int result = 1;
      result = 31 * result + this.getChatId();
      result = 31 * result + (this.isPtt() ? 1 : 0);
      result = 31 * result + this.getActionId();
      return result;
    }

    public String toString() {
      return "ActionToChatInformation(actionId=" + this.getActionId() + "){" + "ChatID=" + this.getChatId() + ", IsPtt=" + this.isPtt() + "}";
    }
  }
}
