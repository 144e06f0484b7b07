/*
 * Builds the navigation request for the chat detail destination. actionToChatDetail() returns an
 * empty ActionToChatDetail, and setChatId stores the chat id in a private map. When the request is
 * followed, the navigation library reads getActionId() and getArguments(). getArguments always
 * writes both the ChatID and AlertID keys, using a default for any key that was never set, so the
 * receiving side finds both. equals, hashCode and toString are built from the same stored values.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.navigation.NavDirections;
import ch.welvemex.novaalert.R;

import java.util.HashMap;

public abstract class ChatDetailDirections
{

   @SuppressWarnings("ClassCanBeRecord")
   public static class ActionToChatDetail implements NavDirections
   {
      /**
       * Holds only values that were set explicitly; getArguments checks whether a key is present
       * to choose between the stored value and a default.
       */
      private final HashMap values = new HashMap();

      /**
       * Private, so instances come only from actionToChatDetail().
       */
      private ActionToChatDetail()
      {
      }

      @NonNull
      public ActionToChatDetail setChatId(int chatId)
      {
         this.values.put("ChatID", Integer.valueOf(chatId));
         // Returning this lets calls chain, e.g. actionToChatDetail().setChatId(7).
         return this;
      }

      @Override
      @SuppressWarnings("unchecked")
      @NonNull
      public Bundle getArguments()
      {
         Bundle result = new Bundle();
         if (this.values.containsKey("ChatID"))
         {
            result.putInt("ChatID", ((Integer) this.values.get("ChatID")).intValue());
         } else
         {
            // An unset chat id reaches the destination as -1.
            result.putInt("ChatID", -1);
         }
         // No setter here writes AlertID, so this branch depends on what the map holds, and the
         // else branch supplies the default.
         if (this.values.containsKey("AlertID"))
         {
            result.putString("AlertID", (String) this.values.get("AlertID"));
         } else
         {
            result.putString("AlertID", "");
         }
         return result;
      }

      @Override
      public int getActionId()
      {
         return R.id.action_toChatDetail;
      }

      @SuppressWarnings("unchecked")
      public int getChatId()
      {
         return ((Integer) this.values.get("ChatID")).intValue();
      }

      @Nullable
      public String getAlertId()
      {
         return (String) this.values.get("AlertID");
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

         // A request that has the key set never equals one that lacks it, whatever the values.
         if (this.values.containsKey("ChatID") != that.values.containsKey("ChatID"))
         {
            return false;
         }
         if (getChatId() != that.getChatId())
         {
            return false;
         }
         if (this.values.containsKey("AlertID") != that.values.containsKey("AlertID"))
         {
            return false;
         }
         if (getAlertId() != null ? !getAlertId().equals(that.getAlertId()) : that.getAlertId() != null)
         {
            return false;
         }
         return getActionId() == that.getActionId();
      }

      @Override
      public int hashCode()
      {
         // Example with chat id 7 and no alert id: 31*1+7 = 38, then 38*31+0 = 1178, then 1178*31
         // plus the action id.
         int result = 1;
         result = 31 * result + getChatId();
         result = 31 * result + (getAlertId() != null ? getAlertId().hashCode() : 0);
         result = 31 * result + getActionId();
         return result;
      }

      @Override
      public String toString()
      {
         return "ActionToChatDetail(actionId=" + getActionId() + "){" + "ChatID=" + getChatId() + ", AlertID=" + getAlertId() + "}";
      }
   }

   @NonNull
   public static ActionToChatDetail actionToChatDetail()
   {
      return new ActionToChatDetail();
   }
}
