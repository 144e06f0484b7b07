/*
 * Shows one chat message in detail with its delivery state and, for sent messages, the names of
 * members who have read it. onCreateView reads the layout, alert, message and chat ids from the
 * arguments, inflates the screen and places a message view built from that layout inside it.
 * onResume then creates the controller from the message and chat ids, and the controller calls
 * updateMessage to fill the view. onPause drops the controller and releases the media binder, so
 * both exist only between onResume and onPause. The action button either opens the linked alert or
 * resends the message, depending on whether an alert id was passed.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.alert3.Attachment;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.ChatMessage;
import androidx.viewbinding.ViewBinding;
import app.chat.ChatMessageBinder;
import app.chat.ChatMessageDetailFragmentArgs;
import app.chat.MessageViewHelper;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelType;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.androidbase.providers.AndroidMessagesProvider;
import app.diagnostics.AppFiles;
import app.diagnostics.Asserts;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.UITrack;
import app.ui.binding.ChatDetailItemBinding;
import app.ui.binding.ChatMessageDetailBinding;
import app.views.ChatMessageDetailView;
import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.novachat.ChatMessageDetailController;
import ch.welvemex.mobile.com.xml.entities.AlarmAction;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;
import ch.welvemex.mobile.controller.ChatController;
import ch.welvemex.mobile.controller.ChatMessageState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the ChatMessageDetailView that the controller calls back into.
 */
public class ChatMessageDetailFragment extends BaseFragment implements ChatMessageDetailView
{

   private final static Logger2 LOG = LoggerFactory2.getLogger(ChatMessageDetailFragment.class);

   /**
    * Null before the first onResume and after each onPause; the click handlers check isReady() and
    * updateMessage checks for null before using it.
    */
   private ChatMessageDetailController controller;

   private ChatMessageDetailBinding binding;
   private MessageProvider messageProvider;
   /**
    * Recreated in each onResume with the current controller and released in each onPause.
    */
   private ChatMessageBinder mediaPresenter;

   private DetailListAdapter listAdapter;
   private DetailTextAdapter textAdapter;

   /**
    * The message bubble inflated from the layout id in the arguments; it is cleared together with
    * binding in onDestroyView.
    */
   private ViewBinding messageView;

   /**
    * The last message handed to updateMessage. The action button reads it to resend, so it stays
    * null until the first update.
    */
   private ChatMessage chatMessage;

   /**
    * Non-empty when the message belongs to an alert; this switches the action button between
    * opening the alert and resending.
    */
   private String alertGuid;
   private int chatId;
   private int messageId;

   @Override
   protected BackgroundServiceController getServiceController()
   {
      // Returns null while the fragment is paused.
      return controller;
   }

   @Override
   public void showAlertDialog(String alertGuid, boolean showSummary)
   {
      Bundle bundle = new Bundle();
      // The alert guid travels under a fixed key. showSummary selects the pager destination;
      // otherwise the single detail destination is used.
      bundle.putString("ch.welvemex.alert-guid", alertGuid);
      if (showSummary)
      {
         navigateWithArgs(R.id.action_toDetailPagerFragment, bundle);
      }
      else
      {
         navigateWithArgs(R.id.action_toDetailFragment, bundle);
      }
   }

   @Override
   public void updateMessage(ChatMessage message, ChatChannel chatChannel)
   {
      // Stored first so the button handlers see the newest message even when this method returns
      // early.
      chatMessage = message;
      // Without an alert id, this method shows the action container only for failed messages, as
      // resend plus delete; it never hides the container for other states.
      if (StringUtils.isEmpty(alertGuid))
      {
         if (message.getMessageState() == ChatMessageState.ERROR)
         {
            binding.actionContainer.setVisibility(View.VISIBLE);
            binding.actionButton.setText(stringResources.getResendText());
            binding.deleteButton.setVisibility(View.VISIBLE);
         }
      }
      else
      {
         // With an alert id, the container's visibility follows the first value of the pair
         // returned by the controller's attachment state.
         binding.actionContainer.setVisibility(controller.findAttachmentState().first ? View.VISIBLE : View.GONE);
      }
      binding.chatName.setText(chatChannel.getName());
      if (message.getType() != ChatMessageType.PTT_MESSAGE)
      {
         // Push-to-talk messages get no text or time here. Eight non-breaking spaces are appended
         // to the displayed text.
         MessageViewHelper.setTextVisible(messageView, message.getDisplayMessage(messageProvider) + "\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0");
         MessageViewHelper.setSubtitle(messageView, stringResources.formatClockOnly(message.getTime()));
      }

      if (message.getType() == ChatMessageType.ALERT_UPDATE)
      {
         binding.readBySection.setVisibility(View.GONE);
         binding.detailSection.setVisibility(View.GONE);
         // The update action is mapped to AlarmAction by its enum name, and Enum.valueOf throws
         // IllegalArgumentException if that name is missing. A null action leaves the icon
         // unchanged.
         AlarmAction alarmAction = message.getUpdateAction() == null ? null : AlarmAction.valueOf(message.getUpdateAction().name());

         if (alarmAction != null)
         {
            MessageViewHelper.setIconFromEntity(messageView, alarmAction);
         }
         // Alert updates stop here, with no caption, media, state icon or read list.
         return;
      }

      // Messages from others hide the read-by section and are aligned right; own messages are
      // aligned left.
      if (!message.isOwnMessage())
      {
         binding.readBySection.setVisibility(View.GONE);
         binding.messageContainer.setGravity(Gravity.RIGHT);
      }
      else
      {
         binding.messageContainer.setGravity(Gravity.LEFT);
      }

      // Individual chats show no sender caption. In group chats, only messages from others get the
      // sender's name, or an empty caption if that user is not found.
      if (chatChannel.getType().equals(ChatChannelType.INDIVIDUAL))
      {
         MessageViewHelper.hideCaption(messageView);
      }
      else
      {
         if (!message.isOwnMessage())
         {
            ChatUser chatUser = controller.loadAttachment(message.getOriginator());
            MessageViewHelper.setCaption(messageView, chatUser != null ? chatUser.getName() : "");
         }
      }

      if (message.getType().equals(ChatMessageType.MEDIA_MESSAGE))
      {
         mediaPresenter.bind(messageView, message);
         // For attachment types other than 2, the message text is shown along with the bound
         // media.
         if (message.getAttachmentFileType() != 2)
         {
            MessageViewHelper.setTextVisible(messageView, message.getDisplayMessage(messageProvider));
         }
      }

      switch (message.getMessageState())
      {
      case PENDING:
         // Pending messages hide both lists and show the pending icon and status text instead.
         binding.detailSection.setVisibility(View.GONE);
         binding.readBySection.setVisibility(View.GONE);

         MessageViewHelper.setImageTinted(messageView, ContextCompat.getDrawable(getContext(), R.drawable.message_state_pending), ContextCompat.getColor(getContext(), R.color.secondary_text));

         binding.statusText.setVisibility(View.VISIBLE);
         binding.statusText.setText(stringResources.getPendingText());
         break;
      case SENT:
         // Counts members whose last read message is at or after this one. Example: message id 10,
         // originator 5, map {own user:12, 5:11, 7:10, 9:9}. The own user and 5 are skipped and 9
         // is behind, so only 7 counts and sentCount is 1.
         int sentCount = 0;
         binding.readBySection.setVisibility(View.VISIBLE);
         binding.statusText.setVisibility(View.GONE);

         List<String> items = new ArrayList<String>();

         for (Map.Entry<Integer, Integer> entry : chatChannel.getLastReadMessagePerUsers().entrySet())
         {
            int entryChatGuid = entry.getKey();
            int entryMessageId = entry.getValue();
            if (entryMessageId >= message.getId() && entryChatGuid != ChatController.OWN_USER_ID && entryChatGuid != message.getOriginator())
            {
               sentCount++;
               // Names are collected only in group chats or for own messages. In an individual
               // chat, a message from the other person still counts readers but lists nobody.
               if (!chatChannel.getType().equals(ChatChannelType.INDIVIDUAL) || message.isOwnMessage())
               {
                  // The controller is cleared in onPause; if that has happened, the method leaves
                  // before the read list and the state icon are updated.
                  if (controller == null)
                  {
                     return;
                  }
                  ChatUser reader = controller.loadAttachment(entryChatGuid);
                  if (reader != null)
                  {
                     items.add(reader.getName());
                  }
               }
            }
         }
         // The list is replaced even when empty, which clears readers shown by an earlier update.
         listAdapter.setItems(items);
         // The message counts as read when all members but one are counted. With 3 members, 2
         // readers are needed, so the example above with 1 reader gets no read icon; the sent icon
         // appears only for own messages.
         if (sentCount >= chatChannel.getMembersSorted().size() - 1)
         {
            MessageViewHelper.setImageTinted(messageView, ContextCompat.getDrawable(getContext(), R.drawable.message_state_read),
               ContextCompat.getColor(getContext(), R.color.secondary_text_light));
         }
         else if (message.isOwnMessage())
         {
            MessageViewHelper.setImageTinted(messageView, ContextCompat.getDrawable(getContext(), R.drawable.message_state_sent),
               ContextCompat.getColor(getContext(), R.color.secondary_text));
         }
         break;
      case ERROR:
         binding.detailSection.setVisibility(View.GONE);
         binding.readBySection.setVisibility(View.GONE);

         MessageViewHelper.setImageTinted(messageView, ContextCompat.getDrawable(getContext(), R.drawable.message_state_error),
            ContextCompat.getColor(getContext(), R.color.secondary_text));

         binding.statusText.setVisibility(View.VISIBLE);
         // The message's error text is localized before it is shown under the error icon.
         binding.statusText.setText(stringResources.localizeError(message.getErrorMessage(messageProvider)));
         break;
      // Any other state leaves sections and icon as earlier steps set them.
      default:
         break;

      }
   }

   @Override
   public void reportUnknownMessage()
   {
      // Reports through Asserts with a condition that is always false, together with the message
      // text.
      Asserts.assertTrue(false, "Unknown chat message!");
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // The arguments are read first: the layout id is needed to build the message view now, and
      // the ids are needed later by onResume.
      ChatMessageDetailFragmentArgs args = ChatMessageDetailFragmentArgs.fromBundle(getArguments());

      final int messageLayout = args.getMessagelayout();
      alertGuid = args.getAlertId();
      messageId = args.getMessageId();
      chatId = args.getChatId();

      binding = ChatMessageDetailBinding.inflate(inflater, container, false);
      messageProvider = new AndroidMessagesProvider(getResources());

      // The message view is built from the layout id with no parent, so its root is added to
      // messageContainer explicitly.
      messageView = MessageViewHelper.createBinding(messageLayout, getContext(), null);
      binding.messageContainer.addView(messageView.getRoot());

      setupRecyclerView(binding.readByList);
      setupRecyclerView(binding.detailList);

      listAdapter = new DetailListAdapter();
      binding.readByList.setAdapter(listAdapter);
      textAdapter = new DetailTextAdapter();
      binding.detailList.setAdapter(textAdapter);

      // The extra container is hidden up front; nothing in this fragment shows it again.
      binding.extraContainer.setVisibility(View.GONE);

      binding.actionButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Taps that arrive while the fragment is not ready, for example between onPause and
            // onResume, are ignored.
            if (!isReady())
            {
               return;
            }

            // With an alert id, the button opens the alert through the controller instead of
            // resending.
            if (!StringUtils.isEmpty(alertGuid))
            {
               UITrack.logUserAction("ChatMessageDetail.goToAlert");
               controller.updateAttachmentState();
            }
            else
            {
               UITrack.logUserAction("ChatMessageDetail.resendMessage");
               // A media message is resent from the attachments directory file named by its
               // attachment GUID. Type 2 is kept, and every other type is sent as type 1.
               if (chatMessage.getType() == ChatMessageType.MEDIA_MESSAGE)
               {
                  if (chatMessage.getMessageState() != ChatMessageState.ERROR)
                  {
                     detachUi();
                  }
                  File file = new File(AppFiles.getAttachmentsDir(), chatMessage.getAttachmentGUID());

                  Attachment attachment = new Attachment(file, chatMessage.getAttachmentGUID(),
                     chatMessage.getAttachmentFileType() == 2 ? 2 : 1);
                  if (attachment.getType() == 2)
                  {
                     attachment.setName("8000");
                  }

                  controller.resendMediaMessage(attachment, chatMessage);
               }
               else
               {
                  controller.resendMessage();
               }
               // detachUi follows every resend, whatever the message type.
               detachUi();
            }
         }
      });

      binding.deleteButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Logged before the readiness check, so ignored taps are still tracked.
            UITrack.logUserAction("ChatMessageDetail.deleteMessage");

            if (!isReady())
            {
               return;
            }
            controller.resendUnlessSent();

            detachUi();
         }
      });

      return binding.getRoot();
   }

   @Override
   public void onDestroyView()
   {
      // Both view references are dropped so the fragment does not keep the destroyed view
      // hierarchy.
      super.onDestroyView();

      binding = null;
      messageView = null;
   }

   @Override
   public void onPause()
   {
      super.onPause();
      // Cleared so that later callbacks see no controller until onResume creates a new one.
      this.controller = null;
      mediaPresenter.release();
   }

   @Override
   public void onResume()
   {
      // The controller is created before the binder, which takes it as an argument, and before
      // super.onResume. The message and chat ids saved in onCreateView select the message it
      // loads.
      this.controller = (ChatMessageDetailController) createController(ChatMessageDetailController.class, ChatMessageDetailView.class, this, new Object[] {messageId, chatId});
      mediaPresenter = new ChatMessageBinder(this, controller, stringResources);
      super.onResume();
   }

   private static class DetailListAdapter extends RecyclerView.Adapter
   {

      /**
       * Reader names for the read-by list, replaced as a whole by setItems.
       */
      private final List<String> items = new ArrayList<String>();

      public void bindItem(@NonNull DetailViewHolder holder, final int position)
      {
         String s = items.get(position);

         DetailViewHolder.getBinding(holder).itemText.setText(s);
      }

      @NonNull
      @Override
      public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
      {
         return new DetailViewHolder(
            ChatDetailItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false)
         );
      }

      public void setItems(List<String> items)
      {
         // Copies the given names instead of keeping the caller's list, then redraws every row.
         this.items.clear();
         this.items.addAll(items);
         notifyDataSetChanged();
      }

      @Override
      public int getItemCount()
      {
         return items.size();
      }

      @Override
      public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
      {
         bindItem((DetailViewHolder) viewHolder, position);
      }
   }

   /**
    * Uses the same row layout as DetailListAdapter and backs detailList.
    */
   private static class DetailTextAdapter extends RecyclerView.Adapter
   {

      private final List<String> items = new ArrayList<String>();

      public void bindItem(@NonNull DetailViewHolder holder, final int position)
      {
         String s = items.get(position);

         DetailViewHolder.getBinding(holder).itemText.setText(s);
      }

      @NonNull
      @Override
      public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
      {
         return new DetailViewHolder(
            ChatDetailItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false)
         );
      }

      @Override
      public int getItemCount()
      {
         return items.size();
      }

      @Override
      public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
      {
         bindItem((DetailViewHolder) viewHolder, position);
      }
   }

   private static class DetailViewHolder extends RecyclerView.ViewHolder
   {
      private final ChatDetailItemBinding binding;

      /**
       * Static accessor to the private binding, used by both adapters to set the row text.
       */
      static ChatDetailItemBinding getBinding(DetailViewHolder m)
      {
         return m.binding;
      }

      private DetailViewHolder(@NonNull ChatDetailItemBinding binding)
      {
         super(binding.getRoot());
         this.binding = binding;
      }
   }

}
