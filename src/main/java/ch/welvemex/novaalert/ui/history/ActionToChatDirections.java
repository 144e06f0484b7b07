/*
 * Builds the navigation action that opens the chat detail screen, holding its two arguments in a
 * map until the navigation component asks for them as a Bundle. Callers get an instance from
 * actionToChatDetail(), set ChatID and AlertID through the chained setters, and hand it to
 * navigation. getArguments puts in -1 for an unset ChatID and an empty string for an unset
 * AlertID. Equality, hashing and toString work on the two argument values and the action id.
 */
package ch.welvemex.novaalert.ui.history;

import androidx.navigation.NavDirections;

import android.os.Bundle;

import ch.welvemex.novaalert.R;

import java.util.HashMap;

public abstract class ActionToChatDirections {
  public static ActionToChatDetail actionToChatDetail() {
    return new ActionToChatDetail();
  }

  public static class ActionToChatDetail implements NavDirections {
    /**
     * Holds only the keys "ChatID" and "AlertID"; a key is absent until its setter runs, which is
     * how getArguments and equals tell set from unset.
     */
    private final HashMap alertActionId = new HashMap();

    /**
     * Private, so instances come only from actionToChatDetail().
     */
    private ActionToChatDetail() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // Defaults keep the Bundle complete: the destination always receives both keys, with -1
      // standing for an unset ChatID.
      if (alertActionId.containsKey("ChatID")) {
        int ChatID = (int) alertActionId.get("ChatID");
        __outBundle.putInt("ChatID", ChatID);
      } else {
        __outBundle.putInt("ChatID", -1);
      }
      if (alertActionId.containsKey("AlertID")) {
        String AlertID = (String) alertActionId.get("AlertID");
        __outBundle.putString("AlertID", AlertID);
      } else {
        __outBundle.putString("AlertID", "");
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_to_chat_detail;
    }

    public int getChatId() {
      // Unlike getArguments this applies no default and returns what setChatId stored.
      return (int) alertActionId.get("ChatID");
    }

    public String getAlertId() {
      return (String) alertActionId.get("AlertID");
    }

    @SuppressWarnings("unchecked")
    public ActionToChatDetail setChatId(int ChatID) {
      this.alertActionId.put("ChatID", ChatID);
      return this;
    }

    @SuppressWarnings("unchecked")
    public ActionToChatDetail setAlertId(String AlertID) {
      // A null AlertID is rejected here instead of being stored.
      if (AlertID == null) {
        throw new IllegalArgumentException("Argument \"AlertID\" is marked as non-null but was passed a null value.");
      }
      this.alertActionId.put("AlertID", AlertID);
      return this;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionToChatDetail that = (ActionToChatDetail) object;
      // Equal only when each argument is set in both or unset in both and the set values match;
      // the action id is the same for every instance.
      if (alertActionId.containsKey("ChatID") != that.alertActionId.containsKey("ChatID")) {
        return false;
      }
      if (getChatId() != that.getChatId()) {
        return false;
      }
      if (alertActionId.containsKey("AlertID") != that.alertActionId.containsKey("AlertID")) {
        return false;
      }
      if (getAlertId() != null ? !getAlertId().equals(that.getAlertId()) : that.getAlertId() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Folds ChatID, AlertID (0 when null) and the action id with the usual multiplier 31,
      // matching the values equals compares.
      result = 31 * result + getChatId();
      result = 31 * result + (getAlertId() != null ? getAlertId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionToChatDetail(actionId=" + getActionId() + "){"
          + "ChatID=" + getChatId()
          + ", AlertID=" + getAlertId()
          + "}";
    }
  }
}
