/*
 * Builds the two navigation requests that leave the chat screen. One goes to the chat information
 * destination and carries a chat id and a push-to-talk flag. The other goes to the message detail
 * destination and carries layout, message, chat and alert identifiers. Each factory method returns
 * an empty request, the chained setters fill a private map, and getArguments copies every key into
 * a Bundle, using a default for any key never set. getActionId ties each request to its navigation
 * action. equals compares key presence and then values, while hashCode and toString use the getter
 * values.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.navigation.NavDirections;
import ch.welvemex.novaalert.R;

import java.util.HashMap;

public abstract class ChatDirections
{

   @SuppressWarnings("ClassCanBeRecord")
   public static class ActionToChatInformation implements NavDirections
   {
      /**
       * Holds only explicitly set values; key presence drives the defaults in getArguments and the
       * first check of each pair in equals.
       */
      private final HashMap values = new HashMap();

      private ActionToChatInformation()
      {
      }

      @NonNull
      public ActionToChatInformation setChatId(int chatId)
      {
         // Returns this so the setters can be chained after actionToChatInformation().
         this.values.put("ChatID", Integer.valueOf(chatId));
         return this;
      }

      @NonNull
      public ActionToChatInformation setPtt(boolean ptt)
      {
         // The key is IsPtt, not the setter's name, so any code reading the Bundle must use IsPtt.
         this.values.put("IsPtt", Boolean.valueOf(ptt));
         return this;
      }

      @Override
      @SuppressWarnings("unchecked")
      @NonNull
      public Bundle getArguments()
      {
         Bundle result = new Bundle();
         // An unset chat id becomes -1 and an unset flag becomes false, so the receiver always
         // finds both keys.
         if (this.values.containsKey("ChatID"))
         {
            result.putInt("ChatID", ((Integer) this.values.get("ChatID"))
               .intValue());
         }
         else
         {
            result.putInt("ChatID", -1);
         }
         if (this.values.containsKey("IsPtt"))
         {
            result.putBoolean("IsPtt", ((Boolean) this.values.get("IsPtt"))
               .booleanValue());
         }
         else
         {
            result.putBoolean("IsPtt", false);
         }
         return result;
      }

      @Override
      public int getActionId()
      {
         return R.id.action_toChatInformation;
      }

      @SuppressWarnings("unchecked")
      public int getChatId()
      {
         return ((Integer) this.values.get("ChatID"))
            .intValue();
      }

      @SuppressWarnings("unchecked")
      public boolean isPtt()
      {
         return ((Boolean) this.values.get("IsPtt"))
            .booleanValue();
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

         ActionToChatInformation that = (ActionToChatInformation) object;

         // Key presence is compared before the values, so a request with only a chat id set
         // differs from one with none set.
         if (this.values.containsKey("ChatID") != that.values.containsKey("ChatID"))
         {
            return false;
         }
         if (getChatId() != that.getChatId())
         {
            return false;
         }
         if (this.values.containsKey("IsPtt") != that.values.containsKey("IsPtt"))
         {
            return false;
         }
         if (isPtt() != that.isPtt())
         {
            return false;
         }
         return getActionId() == that.getActionId();
      }

      @Override
      public int hashCode()
      {
         int result = 1;
         // Example with chat id 4 and ptt true: 31*1+4 = 35, then 35*31+1 = 1086, then 1086*31 =
         // 33666 plus the action id.
         result = 31 * result + getChatId();
         result = 31 * result + (isPtt() ? 1 : 0);
         result = 31 * result + getActionId();
         return result;
      }

      @Override
      public String toString()
      {
         return "ActionToChatInformation(actionId="
            + getActionId()
            + "){"
            + "ChatID="
            + getChatId()
            + ", IsPtt="
            + isPtt()
            + "}";
      }
   }

   @SuppressWarnings("ClassCanBeRecord")
   public static class ActionToChatMessageDetail implements NavDirections
   {
      /**
       * Same pattern as ActionToChatInformation, with four keys for one message.
       */
      private final HashMap values = new HashMap();

      private ActionToChatMessageDetail()
      {
      }

      @NonNull
      public ActionToChatMessageDetail setMessageLayout(int messageLayout)
      {
         // The key is spelled Messagelayout with a lowercase l. getArguments, getMessageLayout,
         // equals and toString all use this spelling, so a Bundle reader must match it.
         this.values.put("Messagelayout", Integer.valueOf(messageLayout));
         return this;
      }

      @NonNull
      public ActionToChatMessageDetail setMessageId(int messageId)
      {
         this.values.put("MessageId", Integer.valueOf(messageId));
         return this;
      }

      @NonNull
      public ActionToChatMessageDetail setChatId(int chatId)
      {
         // This request uses the key ChatId, which is a different Bundle key from the ChatID used
         // by ActionToChatInformation.
         this.values.put("ChatId", Integer.valueOf(chatId));
         return this;
      }

      @NonNull
      public ActionToChatMessageDetail setAlertId(String alertId)
      {
         // The value is stored as given, null included. Because the key is then present,
         // getArguments puts that null into the Bundle instead of the default.
         this.values.put("AlertId", alertId);
         return this;
      }

      @Override
      @SuppressWarnings("unchecked")
      @NonNull
      public Bundle getArguments()
      {
         Bundle result = new Bundle();
         // Each of the three int arguments falls back to -1 when unset.
         if (this.values.containsKey("Messagelayout"))
         {
            result.putInt("Messagelayout", ((Integer) this.values.get("Messagelayout"))
               .intValue());
         }
         else
         {
            result.putInt("Messagelayout", -1);
         }
         if (this.values.containsKey("MessageId"))
         {
            result.putInt("MessageId", ((Integer) this.values.get("MessageId"))
               .intValue());
         }
         else
         {
            result.putInt("MessageId", -1);
         }
         if (this.values.containsKey("ChatId"))
         {
            result.putInt("ChatId", ((Integer) this.values.get("ChatId"))
               .intValue());
         }
         else
         {
            result.putInt("ChatId", -1);
         }
         if (this.values.containsKey("AlertId"))
         {
            result.putString("AlertId", (String) this.values.get("AlertId"));
         }
         else
         {
            // An unset alert id is replaced by a fixed placeholder string, which differs from the
            // default ActionToChatDetail writes.
            result.putString("AlertId", "\"\"");
         }
         return result;
      }

      @Override
      public int getActionId()
      {
         return R.id.action_toChatMessageDetail;
      }

      @SuppressWarnings("unchecked")
      public int getMessageLayout()
      {
         return ((Integer) this.values.get("Messagelayout"))
            .intValue();
      }

      @SuppressWarnings("unchecked")
      public int getMessageId()
      {
         return ((Integer) this.values.get("MessageId"))
            .intValue();
      }

      @SuppressWarnings("unchecked")
      public int getChatId()
      {
         return ((Integer) this.values.get("ChatId"))
            .intValue();
      }

      @Nullable
      public String getAlertId()
      {
         return (String) this.values.get("AlertId");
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

         ActionToChatMessageDetail that = (ActionToChatMessageDetail) object;

         // The four keys are checked in setter order, each for presence first and then for value;
         // the action id is compared last.
         if (this.values.containsKey("Messagelayout") != that.values.containsKey("Messagelayout"))
         {
            return false;
         }
         if (getMessageLayout() != that.getMessageLayout())
         {
            return false;
         }
         if (this.values.containsKey("MessageId") != that.values.containsKey("MessageId"))
         {
            return false;
         }
         if (getMessageId() != that.getMessageId())
         {
            return false;
         }
         if (this.values.containsKey("ChatId") != that.values.containsKey("ChatId"))
         {
            return false;
         }
         if (getChatId() != that.getChatId())
         {
            return false;
         }
         if (this.values.containsKey("AlertId") != that.values.containsKey("AlertId"))
         {
            return false;
         }
         // Null-safe string comparison: two null alert ids are equal, and null never equals a
         // non-null id.
         if (getAlertId() != null ? !getAlertId()
            .equals(that.getAlertId()) : that.getAlertId() != null)
         {
            return false;
         }
         return getActionId() == that.getActionId();
      }

      @Override
      public int hashCode()
      {
         // Example with layout 2, message 10, chat 3 and no alert id: 33, then 1033, then 32026,
         // then 992806, then 992806*31 plus the action id. The int arithmetic wraps on overflow.
         int result = 1;
         result = 31 * result + getMessageLayout();
         result = 31 * result + getMessageId();
         result = 31 * result + getChatId();
         result = 31 * result + (getAlertId() != null ? getAlertId()
            .hashCode() : 0);
         result = 31 * result + getActionId();
         return result;
      }

      @Override
      public String toString()
      {
         return "ActionToChatMessageDetail(actionId="
            + getActionId()
            + "){"
            + "Messagelayout="
            + getMessageLayout()
            + ", MessageId="
            + getMessageId()
            + ", ChatId="
            + getChatId()
            + ", AlertId="
            + getAlertId()
            + "}";
      }
   }

   /**
    * Returns a request with nothing set; setChatId and setPtt fill it.
    */
   @NonNull
   public static ActionToChatInformation actionToChatInformation()
   {
      return new ActionToChatInformation();
   }

   /**
    * Returns a request with nothing set; the four setters fill it.
    */
   @NonNull
   public static ActionToChatMessageDetail actionToChatMessageDetail()
   {
      return new ActionToChatMessageDetail();
   }
}
