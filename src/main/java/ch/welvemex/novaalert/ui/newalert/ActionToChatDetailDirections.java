/*
 * Builds the navigation request for the chat-detail action: optional ChatID and AlertID values are
 * kept in a map and copied into a Bundle when the navigation layer asks for them. Callers get an
 * instance from actionToChatDetail(), chain the setters, and hand it over; getActionId() names the
 * destination, and getArguments() fills in defaults for anything not set.
 */
package ch.welvemex.novaalert.ui.newalert;

import androidx.navigation.NavDirections;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ch.welvemex.novaalert.R;

import java.util.HashMap;

public abstract class ActionToChatDetailDirections
{
  @NonNull public static ActionToChatDetail actionToChatDetail()
  {
    return new ActionToChatDetail();
  }

  public static class ActionToChatDetail implements NavDirections
  {
    /**
     * Holds only the arguments set so far, under the same keys used in the Bundle; getArguments
     * and equals tell set from unset by key presence.
     */
    private final HashMap values;

    private ActionToChatDetail()
    {
      values = new HashMap();
    }

    @NonNull public ActionToChatDetail setChatId(int chatID)
    {
      values.put("ChatID", Integer.valueOf(chatID));
      return this;
    }

    @NonNull public ActionToChatDetail setAlertId(@NonNull String alertID)
    {
      // The annotation alone does not stop a null at runtime, so null is rejected here before it
      // can reach the Bundle.
      if (alertID == null)
      {
        throw new IllegalArgumentException(
            "Argument \"AlertID\" is marked as non-null but was passed a null value.");
      }

      values.put("AlertID", alertID);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull public Bundle getArguments()
    {
      Bundle __outArguments = new Bundle();
      // An unset ChatID is written as -1 and an unset AlertID as an empty string, so the receiver
      // always finds both keys; for example actionToChatDetail().setAlertId("x") yields ChatID=-1,
      // AlertID="x".
      if (values.containsKey("ChatID"))
      {
        int chatID = ((Integer) values.get("ChatID")).intValue();
        __outArguments.putInt("ChatID", chatID);
      }
      else
      {
        __outArguments.putInt("ChatID", -1);
      }
      if (values.containsKey("AlertID"))
      {
        String alertID = (String) values.get("AlertID");
        __outArguments.putString("AlertID", alertID);
      }
      else
      {
        __outArguments.putString("AlertID", "");
      }
      return __outArguments;
    }

    @Override
    public int getActionId()
    {
      return R.id.action_toChatDetail;
    }

    @SuppressWarnings("unchecked")
    public int getChatId()
    {
      return ((Integer) values.get("ChatID")).intValue();
    }

    @SuppressWarnings("unchecked")
    @NonNull public String getAlertId()
    {
      return (String) values.get("AlertID");
    }

    @Override
    public boolean equals(Object object)
    {
      if (this == object)
      {
        return true;
      }
      if (object == null || getClass() != object.getClass())
      {
        return false;
      }
      ActionToChatDetail that = (ActionToChatDetail) object;
      if (values.containsKey("ChatID") != that.values.containsKey("ChatID"))
      {
        return false;
      }
      if (getChatId() != that.getChatId())
      {
        return false;
      }
      if (values.containsKey("AlertID") != that.values.containsKey("AlertID"))
      {
        return false;
      }
      if (getAlertId() != null ? !getAlertId().equals(that.getAlertId()) : that.getAlertId() != null)
      {
        return false;
      }
      if (getActionId() != that.getActionId())
      {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode()
    {
      int result = 1;
      // Mixes chat id, alert id hash and action id with the usual 31 multiplier, covering the same
      // values equals compares.
      result = 31 * result + getChatId();
      result = 31 * result + (getAlertId() != null ? getAlertId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @SuppressLint("DefaultLocale") @Override
    public String toString()
    {
      return "ActionToChatDetail(actionId=" + getActionId() + "){"
          + "ChatID=" + getChatId()
          + ", AlertID=" + getAlertId()
          + "}";
    }
  }
}
