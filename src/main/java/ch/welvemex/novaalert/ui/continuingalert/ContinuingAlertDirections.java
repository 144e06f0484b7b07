/*
 * Builds the navigation actions that leave the continuing-alert screen, with one NavDirections
 * class per destination, each keeping its arguments in a private map. The static factory methods
 * create an action, and the optional setters add arguments and return the same object for
 * chaining. getArguments turns the map into the Bundle the navigation library hands to the
 * destination. Arguments that were never set get defaults only in that Bundle, while the getters,
 * equals, hashCode and toString read the map itself.
 */
package ch.welvemex.novaalert.ui.continuingalert;

import androidx.navigation.NavDirections;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.novaalert.R;

import java.io.Serializable;
import java.util.HashMap;

public abstract class ContinuingAlertDirections {
  /**
   * Starts with an empty map, so ChatID and AlertID stay unset unless a setter is called.
   */
  @NonNull
  public static ActionToChatDetail toChatDetail() {
    return new ActionToChatDetail();
  }

  /**
   * The alert is the one required argument, so it goes in at construction; AlertID stays optional.
   */
  @NonNull
  public static ActionToTriggerableAlertsDetail toTriggerableAlertsDetail(@NonNull
      TriggerableAlert Alert) {
    return new ActionToTriggerableAlertsDetail(Alert);
  }

  public static class ActionToChatDetail implements NavDirections {
    /**
     * Raw map keyed by argument name that holds only the values passed in, which lets getArguments
     * and equals tell an unset argument from one set to its default.
     */
    private final HashMap arguments = new HashMap();

    private ActionToChatDetail() {
    }

    @NonNull
    public ActionToChatDetail setChatID(int ChatID) {
      this.arguments.put("ChatID", ChatID);
      return this;
    }

    @NonNull
    public ActionToChatDetail setAlertID(@NonNull String AlertID) {
      // Rejects null at run time, since the annotation alone does not stop a null; an unset
      // AlertID and a null one therefore stay distinct.
      if (AlertID == null) {
        throw new IllegalArgumentException("Argument \"AlertID\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("AlertID", AlertID);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Every key is written: a missing ChatID becomes -1 and a missing AlertID an empty string,
      // so the destination finds both. For example, toChatDetail().setChatID(7) yields ChatID=7
      // and AlertID="".
      Bundle __result = new Bundle();
      if (arguments.containsKey("ChatID")) {
        int ChatID = (int) arguments.get("ChatID");
        __result.putInt("ChatID", ChatID);
      } else {
        __result.putInt("ChatID", -1);
      }
      if (arguments.containsKey("AlertID")) {
        String AlertID = (String) arguments.get("AlertID");
        __result.putString("AlertID", AlertID);
      } else {
        __result.putString("AlertID", "");
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_toChatDetail;
    }

    @SuppressWarnings("unchecked")
    public int getChatID() {
      // Reads the map directly, so it returns only a value given to setChatID, never the -1
      // default used by getArguments.
      return (int) arguments.get("ChatID");
    }

    @SuppressWarnings("unchecked")
    @NonNull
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
      ActionToChatDetail that = (ActionToChatDetail) object;
      // Two actions are equal only if each argument is present in both or absent in both, the
      // values match, and both target the same action id.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Combines the fields equals compares with the usual 31 multiplier. With ChatID 5 and a null
      // AlertID: 31*1+5=36, then 36*31+0=1116, then 1116*31 plus the action id.
      int result = 1;
      result = 31 * result + getChatID();
      result = 31 * result + (getAlertID() != null ? getAlertID().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionToChatDetail(actionId=" + getActionId() + "){"
          + "ChatID=" + getChatID()
          + ", AlertID=" + getAlertID()
          + "}";
    }
  }

  public static class ActionToTriggerableAlertsDetail implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * The constructor is private, so instances come from the outer class's
     * toTriggerableAlertsDetail factory.
     */
    private ActionToTriggerableAlertsDetail(@NonNull TriggerableAlert Alert) {
      this.arguments.put("Alert", Alert);
    }

    @NonNull
    public ActionToTriggerableAlertsDetail setAlertID(int AlertID) {
      this.arguments.put("AlertID", AlertID);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // AlertID falls back to -1 when unset, as ChatID does in the chat action.
      if (arguments.containsKey("AlertID")) {
        int AlertID = (int) arguments.get("AlertID");
        __result.putInt("AlertID", AlertID);
      } else {
        __result.putInt("AlertID", -1);
      }
      if (arguments.containsKey("Alert")) {
        TriggerableAlert Alert = (TriggerableAlert) arguments.get("Alert");
        // Picks how to store the alert from the interfaces its type declares: Parcelable first,
        // then Serializable. Otherwise it throws here, when the Bundle is built, not when the
        // action is made. A null alert takes the Parcelable branch, where casting null succeeds
        // and null is stored.
        if (Parcelable.class.isAssignableFrom(TriggerableAlert.class) || Alert == null) {
          __result.putParcelable("Alert", (Parcelable) Parcelable.class.cast(Alert));
        } else if (Serializable.class.isAssignableFrom(TriggerableAlert.class)) {
          __result.putSerializable("Alert", (Serializable) Serializable.class.cast(Alert));
        } else {
          throw new UnsupportedOperationException(TriggerableAlert.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_toTriggerableAlertsDetail;
    }

    @SuppressWarnings("unchecked")
    public int getAlertID() {
      return (int) arguments.get("AlertID");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public TriggerableAlert getAlert() {
      return (TriggerableAlert) arguments.get("Alert");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionToTriggerableAlertsDetail that = (ActionToTriggerableAlertsDetail) object;
      if (arguments.containsKey("AlertID") != that.arguments.containsKey("AlertID")) {
        return false;
      }
      if (getAlertID() != that.getAlertID()) {
        return false;
      }
      if (arguments.containsKey("Alert") != that.arguments.containsKey("Alert")) {
        return false;
      }
      if (getAlert() != null ? !getAlert().equals(that.getAlert()) : that.getAlert() != null) {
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
      // Same scheme as the chat action, with AlertID first and then the alert's own hash.
      result = 31 * result + getAlertID();
      result = 31 * result + (getAlert() != null ? getAlert().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionToTriggerableAlertsDetail(actionId=" + getActionId() + "){"
          + "AlertID=" + getAlertID()
          + ", Alert=" + getAlert()
          + "}";
    }
  }
}
