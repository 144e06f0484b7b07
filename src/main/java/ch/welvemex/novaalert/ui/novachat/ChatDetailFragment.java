/*
 * Shows one chat channel as a scrolling message list with a composer for text, images and voice
 * messages. onCreateView wires the views and listeners. onResume creates the ChatDetailController
 * and the ChatMessageBinder, and onPause releases and clears them again, while the controller
 * reports back through ChatDetailView methods such as onChatLoaded and onMessageSent. onChatLoaded
 * rebuilds the adapter rows with a date header before each new day, then decides whether to scroll
 * down and mark the chat read. Picked or captured images pass through ConfirmAttachmentActivity
 * and are held as pending until the next onChatLoaded sends them, while a voice recording is sent
 * when the recorder reports completion.
 */
package ch.welvemex.novaalert.ui.novachat;

import ch.welvemex.novaalert.R;
import app.ui.binding.BottomSheetChatBinding;
import androidx.viewbinding.ViewBinding;

import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import android.media.AudioManager;
import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alert.AlertApplication;
import app.chat.ChatDetailFragmentArgs;
import app.chat.ChatMessageBinder;
import app.chat.MessageViewHelper;
import app.alert3.Attachment;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelType;
import app.chat2.MessageType;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.androidbase.providers.AndroidMessagesProvider;
import alert.ui.AttachmentPopup;
import presentation.ChatDetailView;
import app.media.AudioRecorder;
import app.alert2.AlertComponents;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.novachat.ChatDetailController;
import ch.welvemex.mobile.com.xml.entities.AlarmAction;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.BaseFragment;
import ch.welvemex.novaalert.ui.triggerablealert.ConfirmAttachmentActivity;

import com.devlomi.record_view.OnRecordListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;

import ch.welvemex.mobile.controller.ChatController;
import connection.NovaAnalytics;

import app.diagnostics.AppFiles;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ProgressListener;
import app.diagnostics.StringUtils;
import app.diagnostics.UITrack;

/**
 * Callbacks here can run after the view is destroyed or while the fragment is paused, so they
 * check binding or aController for null. binding lives from onCreateView to onDestroyView, and
 * aController and presenter live from onResume to onPause.
 */
public class ChatDetailFragment extends BaseFragment implements ChatDetailView {
   private static final Logger2 LOG = LoggerFactory2.getLogger(ChatDetailFragment.class);
   /**
    * Null after onDestroyView; listeners that can still fire afterwards check it before touching
    * any view.
    */
   private BottomSheetChatBinding binding;
   private ChatDetailFragment.ChatMessageAdapter messageAdapter;
   /**
    * Created in onResume and set to null in onPause, so code running while paused sees null;
    * getServiceController hands this same reference to the base class.
    */
   private ChatDetailController aController;
   /**
    * Last channel given to onChatLoaded. It is assigned before setItems, so every row binding can
    * read its members, type and read positions.
    */
   private ChatChannel chat;
   /**
    * Read from the arguments in onCreateView, then overwritten with the loaded channel's id in
    * onChatLoaded; it is passed to the controller on every onResume.
    */
   private int chatId;
   /**
    * May be null or empty; onResume passes an empty string in both cases.
    */
   private String alertId;
   private LinearLayoutManager layoutManager;
   /**
    * Binds voice and other media attachment content into rows; recreated in each onResume and
    * released in onPause.
    */
   private ChatMessageBinder presenter;
   private MessageProvider messageProvider;
   private androidx.activity.result.ActivityResultLauncher<String> permissionLauncher;
   /**
    * Set by onChatLoaded when unread messages arrive while the user is scrolled up;
    * onReachedBottom marks the chat read once and then clears it.
    */
   private boolean scrollToBottomPending;
   private AttachmentPopup imagePicker;
   /**
    * Set by openMessage before it navigates to a message detail, so the next onChatLoaded does not
    * jump to the bottom; onChatLoaded resets it at its end.
    */
   private Boolean suppressAutoScroll = false;
   /**
    * Together with pendingAttachment and pendingTitle, holds a confirmed image from
    * onActivityResult until onChatLoaded can send it through the controller.
    */
   private boolean hasPendingAttachment;
   private Attachment pendingAttachment;
   private String pendingTitle;
   /**
    * True when the list cannot scroll further down; kept current by updateAutoScrollState and read
    * by the keyboard listener.
    */
   private boolean atBottom = false;
   /**
    * Registered on the window's decor view, which outlives this fragment's view, so onDestroyView
    * must remove it.
    */
   private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
   /**
    * Kept so that onChatLoaded can remove the previous watcher before adding a new one; otherwise
    * each load would stack another watcher on the input.
    */
   private TextWatcher inputWatcher;

   /**
    * Applies the app configuration to the composer. The attach button is shown only when chat
    * attachments are enabled. With voice messages enabled, the record button takes the place of
    * previewImage (which acts as the send button) until text is typed; the watcher in onChatLoaded
    * handles that switch. Does nothing when the view is gone.
    */
   private void updateInputVisibility() {
      BottomSheetChatBinding b = this.binding;
      if (b == null) {
         return;
      }

      if (this.appConfig.isChatAttachmentsEnabled()) {
         this.binding.attachButton.setVisibility(View.VISIBLE);
      } else {
         this.binding.attachButton.setVisibility(View.GONE);
      }

      if (this.appConfig.isChatVoiceMessagesEnabled()) {
         this.binding.previewImage.setVisibility(View.INVISIBLE);
         this.binding.recordButton.setVisibility(View.VISIBLE);
      } else {
         this.binding.recordButton.setVisibility(View.INVISIBLE);
         this.binding.previewImage.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Part of ChatDetailView; re-applies the same visibility rules that onCreateView applied.
    */
   @Override
   public void refreshInputState() {
      this.updateInputVisibility();
   }

   /**
    * The listener is attached to the window's decor view and removed in onDestroyView.
    * It returns early when the binding is gone.
    */
   private void installKeyboardListener() {
      // Runs from onCreateView, so the activity is attached and getActivity returns it.
      Activity activity = getActivity();
      View decorView = activity.getWindow().getDecorView();
      this.keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
         // The Rect is reused on every layout pass. lastHeight stays 0 until the first pass, and
         // that first pass only records the height.
         private final Rect visibleFrame = new Rect();
         private int lastHeight;

         @Override
         public void onGlobalLayout() {
            if (ChatDetailFragment.this.binding == null) {
               return;
            } else {
               decorView.getWindowVisibleDisplayFrame(this.visibleFrame);
               int currentHeight = this.visibleFrame.height();
               // The visible frame shrank noticeably: the soft keyboard was opened
               if (this.lastHeight != 0) {
                  // Example: a visible height falling from 1800 to 1100 px gives 1800 > 1250, so
                  // the list scrolls to its last row. This happens only if the user was already at
                  // the bottom and there is a row to scroll to; drops of 150 px or less are
                  // ignored.
                  if (ChatDetailFragment.this.atBottom && ChatDetailFragment.this.messageAdapter.getItemCount() > 0 && this.lastHeight > currentHeight + 150) {
                     ChatDetailFragment.this.binding.messageList.smoothScrollToPosition(ChatDetailFragment.this.messageAdapter.getItemCount() - 1);
                     ChatDetailFragment.this.binding.sendButton.hide();
                     ChatDetailFragment.this.binding.statusText.setVisibility(View.INVISIBLE);
                  }
               }

               // Stored on every pass, including when the frame grows as the keyboard closes, so
               // each comparison uses the latest height.
               this.lastHeight = currentHeight;
            }
         }
      };
      decorView.getViewTreeObserver().addOnGlobalLayoutListener(this.keyboardListener);
   }

   /**
    * Click callback for the channel header. It opens the chat information screen for newChat
    * unless canInteract is false or oldChat is null. It returns null, which Java may return for a
    * Unit result.
    */
   private Unit onChatHeaderChanged(ChatChannel oldChat, ChatChannel newChat) {
      UITrack.logUserAction("Chat.header");
      if (this.canInteract()) {
         if (oldChat == null) {
            return null;
         }

         this.navigateWithArguments(ChatDirections.actionToChatInformation().setChatId(newChat.getId()).setPtt(false));
      }

      return null;
   }

   /**
    * Used when the controller does not allow alarm attachments: it refreshes the chat and shows an
    * OK-only dialog.
    */
   private void reportAttachmentNotSupported() {
      LOG.warn("Attachment upload is not supported by server");
      this.aController.refreshChat();
      this.createDialog(this.stringResources.getNotSupportedTitle(), this.stringResources.voiceMessagesUnsupported(), null, this.stringResources.getOkText(), null);
   }

   /**
    * If the system says a rationale should be shown, the user has denied the permission before, so
    * a message dialog is posted instead of asking again. Otherwise the launcher requests
    * RECORD_AUDIO, and its result arrives in onChatEnabledChanged.
    */
   private void requestRecordPermission() {
      if (this.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
         handler.post(() -> {
            ((BaseActivity)this.getActivity()).showMessageDialog(this.stringResources.permissionMissing(this.stringResources.microphoneName()));
         });
      } else {
         this.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
      }

   }

   /**
    * Installed as the record view's permission handler. Returns true only when RECORD_AUDIO is
    * already granted; otherwise it starts the request and returns false.
    */
   private boolean checkRecordAudioPermission() {
      if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
         return true;
      } else {
         this.requestRecordPermission();
         return false;
      }
   }

   /**
    * Receives the RECORD_AUDIO request result from permissionLauncher. On denial it posts the
    * missing-microphone dialog to the handler, but only while interaction is allowed.
    */
   private void onChatEnabledChanged(Boolean enabled) {
      if (this.canInteract()) {
         if (!enabled) {
            handler.post(() -> {
               ((BaseActivity)this.getActivity()).showMessageDialog(this.stringResources.permissionMissing(this.stringResources.microphoneName()));
            });
         }

      }
   }

   /**
    * Called whenever the last row becomes visible, but acts only while scrollToBottomPending is
    * set. As a result, markAsRead is sent once per unread burst rather than on every scroll event.
    */
   private void onReachedBottom() {
      if (this.scrollToBottomPending && this.aController != null) {
         this.binding.statusText.setVisibility(View.INVISIBLE);
         this.aController.markAsRead();
         this.scrollToBottomPending = false;
      }

   }

   /**
    * Hides the record view and brings back the text input and the attach button. It runs after a
    * finished recording, after a recording that was too short, and when the discard animation
    * ends.
    */
   private void showRecordingUi() {
      this.binding.recordView.setVisibility(View.INVISIBLE);
      this.binding.messageInput.setVisibility(View.VISIBLE);
      this.binding.attachButton.setVisibility(View.VISIBLE);
   }

   /**
    * Each recording goes to a new file named by a random UUID with a .vox suffix. The listener
    * plays start and stop sounds; on completion it sends the file as a media message with
    * attachment type 2 and an empty title. A missing permission is routed to
    * requestRecordPermission.
    */
   private void recordVoiceMessage() {
      String fileName = UUID.randomUUID().toString() + ".vox";
      ProgressListener progressListener = new ProgressListener() {
         @Override
         public void start() {
            // The start sound plays only if the record button is still held, and the thread then
            // blocks for 600 ms before returning to the recorder.
            if (ChatDetailFragment.this.binding != null && ChatDetailFragment.this.binding.recordButton.isPressed()) {
               try {
                  AlertComponents.playRawResource(ChatDetailFragment.this.getActivity(), R.raw.voice_record_start, false, AudioManager.STREAM_NOTIFICATION);
                  Thread.sleep(600L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

            }
         }

         @Override
         public void onProgress(int progress) {
         }

         @Override
         public void onComplete() {
            // After onPause, aController is null, so a recording that completes while paused is
            // not sent.
            if (ChatDetailFragment.this.aController == null) {
               return;
            } else {
               AlertComponents.playRawResource(ChatDetailFragment.this.getActivity(), R.raw.voice_record_stop, false, AudioManager.STREAM_NOTIFICATION);
               // The recording is looked up by the same file name through AppFiles.getAttachment.
               // If the file does not exist, nothing is sent and any playing sound is stopped.
               File file = AppFiles.getAttachment(fileName);
               if (!file.exists()) {
                  AlertComponents.stopSound(ChatDetailFragment.this.getContext());
               } else {
                  Attachment attachment = new Attachment(file, fileName, 2, ChatMessageBinder.getCodecParams());
                  ChatDetailFragment.this.aController.sendMediaMessage(attachment, "");
               }
            }
         }

         private void resetRecordView() {
            ChatDetailFragment.this.binding.recordView.finishRecord();
         }

         @Override
         public void onError(String error) {
            // Error code 631 is ignored
            if (!"631".equals(error)) {
               // The text for code -1 is the fallback. An error such as "timeout" makes parseInt
               // throw, so the fallback is kept, while "12" shows the text for 12.
               String message = ChatDetailFragment.this.stringResources.getErrorText(-1);

               try {
                  message = ChatDetailFragment.this.stringResources.getErrorText(Integer.parseInt(error));
               } catch (Exception e) {
                  e.printStackTrace();
               }

               AlertComponents.stopSound(ChatDetailFragment.this.getContext());
               ChatDetailFragment.this.showMessage(message);
               ChatDetailFragment.this.handler.post(() -> {
                  this.resetRecordView();
               });
            }
         }
      };
      Runnable permissionHandler = this::requestRecordPermission;
      AudioRecorder.getInstance().startFileRecording(fileName, true, this.getContext(), permissionHandler, progressListener);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.setHasOptionsMenu(true);
      Bundle arguments = this.getArguments();
      // Arguments come in two forms. When NAV_DESTINATION is present the ids are read from plain
      // keys; otherwise they come from the generated ChatDetailFragmentArgs.
      if (arguments.containsKey("NAV_DESTINATION")) {
         this.chatId = arguments.getInt("ch.welvemex.chat-id");
         this.alertId = arguments.getString("ch.welvemex.alert-id");
      } else {
         ChatDetailFragmentArgs args = ChatDetailFragmentArgs.fromBundle(arguments);
         this.chatId = args.getChatID();
         this.alertId = args.getAlertID();
      }

      NovaAnalytics.trackCountable("novaChat");
      this.binding = BottomSheetChatBinding.inflate(inflater, container, false);
      this.messageProvider = new AndroidMessagesProvider(this.getResources());
      // AndroidX requires registerForActivityResult before the fragment reaches STARTED, which
      // holds in onCreateView; the result goes to onChatEnabledChanged.
      this.permissionLauncher = this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), result -> this.onChatEnabledChanged(result));
      this.animateEnter(this.binding.inputContainer);
      this.setupRecyclerView(this.binding.messageList);
      // The adapter must exist before the sticky header decoration, which takes it as its header
      // source, and before setAdapter.
      this.messageAdapter = new ChatDetailFragment.ChatMessageAdapter();
      this.layoutManager = new LinearLayoutManager(this.getActivity());
      this.binding.messageList.setLayoutManager(this.layoutManager);
      this.binding.messageList.addItemDecoration(new StickyHeaderDecoration(this.binding.messageList, this.messageAdapter, this.getActivity()));
      this.binding.messageList.setAdapter(this.messageAdapter);
      this.binding.messageList.setHasFixedSize(true);
      this.binding.messageList.setItemViewCacheSize(20);
      this.binding.messageList.setDrawingCacheEnabled(true);
      this.binding.messageList.setDrawingCacheQuality(1048576);
      // Any touch on the list hides the keyboard. Returning false leaves the event to the list, so
      // scrolling still works.
      this.binding.messageList.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            BaseFragment.hideKeyboard(ChatDetailFragment.this.getActivity(), ChatDetailFragment.this.binding.messageInput);
            return false;
         }
      });
      // previewImage acts as the send button. Empty input is ignored, and the input is not cleared
      // here; onMessageSent clears it later.
      this.binding.previewImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            UITrack.logUserAction("Chat.sendMessage");
            if (ChatDetailFragment.this.canInteract()) {
               MessageType type = MessageType.MESSAGE;
               String message = ChatDetailFragment.this.binding.messageInput.getText().toString();
               if (StringUtils.isNullOrEmpty(message)) {
                  return;
               }

               ChatDetailFragment.this.aController.sendMessage(message, type);
            }
         }
      });
      // The library's own sound effects are turned off; start and stop sounds come from the
      // progress listener in recordVoiceMessage instead.
      this.binding.recordButton.setRecordView(this.binding.recordView);
      this.binding.recordButton.setSoundEffectsEnabled(false);
      this.binding.recordView.setSoundEnabled(false);
      this.binding.recordView.setSmallMicColor(2131100542);
      this.binding.recordView.setSmallMicColor(ContextCompat.getColor(this.getContext(), R.color.chat_record_accent_color));
      this.binding.recordView.setTrashIconColor(ContextCompat.getColor(this.getContext(), R.color.shortcut_icon_tint));
      this.binding.recordView.setCounterTimeColor(ContextCompat.getColor(this.getContext(), R.color.chat_record_accent_color));
      this.binding.recordView.setSlideToCancelTextColor(ContextCompat.getColor(this.getContext(), R.color.shortcut_icon_tint));
      this.binding.recordView.setSlideToCancelArrowColor(ContextCompat.getColor(this.getContext(), R.color.shortcut_icon_tint));
      this.binding.recordView.setRecordPermissionHandler(this::checkRecordAudioPermission);
      Runnable showUi = this::showRecordingUi;
      OnRecordListener listener = new OnRecordListener() {
         @Override
         public void onStart() {
            // Recording starts only while the view exists and interaction is allowed. When the
            // controller disallows attachments, the dialog is shown and the composer is left
            // unchanged.
            if (ChatDetailFragment.this.binding != null && ChatDetailFragment.this.canInteract()) {
               if (!ChatDetailFragment.this.aController.isAlarmAttachmentAllowed()) {
                  ChatDetailFragment.this.reportAttachmentNotSupported();
               } else {
                  Runnable r = this::restartRecording;
                  // Recording is handed to AsyncRunner instead of starting inline in this
                  // callback. The slide transition then swaps the text input and attach button for
                  // the record view.
                  AsyncRunner.runAsync("Start voice recording", r);
                  Transition transition = new Slide(8388613);
                  transition.setDuration(300L);
                  transition.addTarget(ChatDetailFragment.this.binding.recordView);
                  TransitionManager.beginDelayedTransition(ChatDetailFragment.this.binding.inputContainer, transition);
                  ChatDetailFragment.this.binding.recordView.setVisibility(View.VISIBLE);
                  ChatDetailFragment.this.binding.messageInput.setVisibility(View.GONE);
                  ChatDetailFragment.this.binding.attachButton.setVisibility(View.GONE);
               }
            }
         }

         private void restartRecording() {
            ChatDetailFragment.this.recordVoiceMessage();
         }

         // A recording under one second is discarded: the composer is restored, a message is shown
         // and the recorder is cancelled.
         @Override
         public void onLessThanSecond() {
            showUi.run();
            ChatDetailFragment.this.showMessage(ChatDetailFragment.this.stringResources.getRecordingTooShort());
            AudioRecorder.getInstance().cancelRecording();
         }

         // Stops the recorder and restores the composer. The file is sent only in the progress
         // listener's onComplete, not here.
         @Override
         public void onFinish(long recordTime, boolean limitReached) {
            showUi.run();
            AudioRecorder.getInstance().stopRecording();
         }

         // Only cancels the recorder; the composer comes back through the basket animation
         // listener registered below.
         @Override
         public void onCancel() {
            AudioRecorder.getInstance().cancelRecording();
         }
      };
      this.binding.recordView.setOnRecordListener(listener);
      this.binding.recordView.setOnBasketAnimationEndListener(showUi::run);
      // The picker offers image types only and is bound to the two compose areas. onActivityResult
      // reads the picker's photo file for request code 1.
      this.imagePicker = new AttachmentPopup(this, "image/*");
      this.imagePicker.bind(this.binding.composeBottom, this.binding.recordContainer);
      this.binding.attachButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The picker opens only if the controller allows attachments and the app configuration
            // enables them.
            if (ChatDetailFragment.this.canInteract()) {
               if (!ChatDetailFragment.this.aController.isAlarmAttachmentAllowed()) {
                  ChatDetailFragment.this.reportAttachmentNotSupported();
               } else {
                  if (ChatDetailFragment.this.appConfig.isChatAttachmentsEnabled()) {
                     ChatDetailFragment.this.imagePicker.show();
                  }

               }
            }
         }
      });
      this.binding.messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // sendButton works as a scroll-down button: it is hidden while the last row is
            // visible, otherwise shown at half opacity. An empty list is skipped, because both
            // sides would be -1, compare equal, and trigger onReachedBottom.
            if (ChatDetailFragment.this.messageAdapter.getItemCount() != 0) {
               if (ChatDetailFragment.this.layoutManager.findLastVisibleItemPosition() == ChatDetailFragment.this.messageAdapter.getItemCount() - 1) {
                  ChatDetailFragment.this.binding.sendButton.hide();
                  ChatDetailFragment.this.onReachedBottom();
               } else {
                  ChatDetailFragment.this.binding.sendButton.show();
                  ChatDetailFragment.this.binding.sendButton.setAlpha(0.5F);
               }

            }
         }
      });
      // Hidden at start; the scroll listener shows it once the last row leaves the screen.
      this.binding.sendButton.hide();
      this.binding.sendButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            UITrack.logUserAction("Chat.scrollDown");
            if (ChatDetailFragment.this.canInteract()) {
               // Scrolling to count minus one needs at least one row. That holds whenever the
               // scroll listener has shown this button.
               ChatDetailFragment.this.binding.messageList.smoothScrollToPosition(ChatDetailFragment.this.messageAdapter.getItemCount() - 1);
               ChatDetailFragment.this.binding.sendButton.hide();
               ChatDetailFragment.this.onReachedBottom();
            }
         }
      });
      this.installKeyboardListener();
      // Keeps atBottom current on every scroll change so the keyboard listener can use it.
      this.binding.messageList.getViewTreeObserver().addOnScrollChangedListener(this::updateAutoScrollState);
      this.updateInputVisibility();
      return this.binding.getRoot();
   }

   /**
    * canScrollVertically(1) is false at the bottom edge. atBottom is therefore also true when the
    * whole list fits on screen.
    */
   private void updateAutoScrollState() {
      if (this.binding == null) {
         return;
      } else {
         this.atBottom = !this.binding.messageList.canScrollVertically(1);
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The decor view belongs to the activity and outlives this view, so the listener is removed
      // here. binding is cleared last, and the listener also checks it for null.
      if (this.keyboardListener != null && this.getActivity() != null) {
         this.getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.keyboardListener);
         this.keyboardListener = null;
      }
      this.binding = null;
   }

   /**
    * Returns null between onPause and the next onResume.
    */
   @Override
   protected BackgroundServiceController getServiceController() {
      return this.aController;
   }

   @Override
   public void scrollToMessage(ChatMessage message) {
      // Posted to the list so it runs after pending layout. It only rebinds the matching row,
      // found with indexOf (which uses equals), and logs when the message is not among the rows.
      this.binding.messageList.post(new Runnable() {
         @Override
         public void run() {
            int index = ChatDetailFragment.this.messageAdapter.items.indexOf(message);
            if (index != -1) {
               ChatDetailFragment.this.messageAdapter.notifyItemChanged(index);
            } else {
               ChatDetailFragment.LOG.info("Could not find MessageItem" + message.getDisplayMessage(ChatDetailFragment.this.messageProvider) + " with id: " + message.getId());
            }

         }
      });
   }

   @Override
   public void onPause() {
      super.onPause();
      // Clearing aController tells later callbacks the fragment is paused. If the recorder is
      // available, any recording is cancelled, and a record view whose visibility is 0 is finished
      // and hidden.
      this.aController = null;
      this.presenter.release();
      if (AudioRecorder.isAvailable()) {
         AudioRecorder.getInstance().cancelRecording();
         if (this.binding != null) {
            if (this.binding.recordView.getVisibility() == 0) {
               this.binding.recordView.finishRecord();
               this.binding.recordView.setVisibility(View.INVISIBLE);
            }
         }
      }

   }

   @Override
   public void onResume() {
      // The controller receives the chat id and the alert id, with the alert id as an empty string
      // when null or empty. The binder is built from the new controller, so it must be created
      // after it; super.onResume runs last.
      Object[] args = new Object[]{this.chatId, StringUtils.isNullOrEmpty(this.alertId) ? "" : this.alertId};
      this.aController = (ChatDetailController) this.createController(ChatDetailController.class, ChatDetailView.class, this, args);
      this.presenter = new ChatMessageBinder(this, this.aController, this.stringResources);
      super.onResume();
   }

   @Override
   public void onChatLoaded(ChatChannel newChat, boolean fromCache) {
      this.chatId = newChat.getId();
      ChatUi.Companion.showChatChannelHeader(this.binding.composeTop, newChat, this.appConfig, true, (chat) -> {
         return this.onChatHeaderChanged(newChat, chat);
      });
      this.chat = newChat;
      // The pending attachment from onActivityResult is sent here, where aController exists again.
      // pendingAttachment and pendingTitle keep their values, but they are ignored once the flag
      // is cleared.
      if (this.hasPendingAttachment) {
         this.aController.sendMediaMessage(this.pendingAttachment, this.pendingTitle);
         this.hasPendingAttachment = false;
      }

      // Checked before setItems replaces the rows. With 10 rows and row 9 visible, the user counts
      // as at the bottom; on an empty list both sides are -1, which also counts as at the bottom.
      boolean wasAtBottom = this.layoutManager.findLastVisibleItemPosition() == this.messageAdapter.getItemCount() - 1;
      this.messageAdapter.setItems(this.chat.getMessages());
      // New unread messages while scrolled up: mark them read once the user reaches the bottom
      if (!fromCache && !wasAtBottom && this.chat.getUnreadMessageCount() != 0) {
         this.scrollToBottomPending = true;
      } else if (!this.suppressAutoScroll && this.canInteract()) {
         // An empty chat has no last row to scroll to (position -1 throws).
         if (this.messageAdapter.getItemCount() > 0) {
            this.binding.messageList.smoothScrollToPosition(this.messageAdapter.getItemCount() - 1);
         }
         // Reached when the load came from cache, the user was at the bottom, or nothing is
         // unread, and only if no message detail was just opened and interaction is allowed.
         this.aController.markAsRead();
      }

      if (this.inputWatcher != null) {
         this.binding.messageInput.removeTextChangedListener(this.inputWatcher);
      }
      // When voice messages are enabled, the watcher swaps previewImage and recordButton depending
      // on whether the input is empty. Otherwise the layout set by updateInputVisibility stays.
      this.inputWatcher = new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (ChatDetailFragment.this.appConfig.isChatVoiceMessagesEnabled()) {
               String u = ChatDetailFragment.this.binding.messageInput.getText().toString();
               if (u.isEmpty()) {
                  ChatDetailFragment.this.binding.previewImage.setVisibility(View.INVISIBLE);
                  ChatDetailFragment.this.binding.recordButton.setVisibility(View.VISIBLE);
               } else {
                  ChatDetailFragment.this.binding.previewImage.setVisibility(View.VISIBLE);
                  ChatDetailFragment.this.binding.recordButton.setVisibility(View.INVISIBLE);
               }

            }
         }

         @Override
         public void afterTextChanged(Editable s) {
         }
      };
      this.binding.messageInput.addTextChangedListener(this.inputWatcher);
      // Cleared after the first load that follows opening a message detail, so later loads scroll
      // again.
      this.suppressAutoScroll = false;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Results other than -1 are ignored. Requests 0 (a picked content URI) and 1 (the picker's
      // photo file) both build a JPEG attachment with a random name and open
      // ConfirmAttachmentActivity as request 3.
      if (resultCode != -1) {
         return;
      } else {
         Attachment attachment;
         switch (requestCode) {
            case 0:
            case 1:
               Intent chatIntent = new Intent(this.getActivity(), ConfirmAttachmentActivity.class);
               if (requestCode == 1) {
                  if (this.imagePicker.getPhotoFile() == null) {
                     return;
                  }

                  // The captured photo is compressed into its own file path, bounded by the
                  // configured maximum upload image size.
                  AttachmentPopup.compressImageUri(this.imagePicker.getPhotoUri(), MobileClientApplication.getInstance().getApplicationContext(), this.imagePicker.getPhotoFile().getPath(), this.appConfig.getMaxUploadImageSize());
                  attachment = new Attachment(this.imagePicker.getPhotoFile(), UUID.randomUUID().toString() + ".jpg", 1);
               } else {
                  if (data.getData() == null) {
                     return;
                  }

                  Uri uri = data.getData();
                  // The picked content is first copied into a new local image file, which
                  // compression then rewrites at the same path; try-with-resources closes the
                  // input stream.
                  try (InputStream is = AlertApplication.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
                     File targetFile = AttachmentPopup.createImageFile(this.getContext());
                     AppFiles.copy(is, new FileOutputStream(targetFile));

                     try {
                        // A compression failure is only logged, and the copied file is still
                        // attached.
                        AttachmentPopup.compressImageFile(targetFile, MobileClientApplication.getInstance().getApplicationContext(), targetFile.getPath(), this.appConfig.getMaxUploadImageSize());
                     } catch (Exception e) {
                        LOG.error("Failed to rotate & rescale image! " + e.getMessage(), e);
                     }

                     attachment = new Attachment(targetFile, UUID.randomUUID().toString() + ".jpg", 1);
                  } catch (Exception e) {
                     // Any failure while opening, creating or copying returns without an
                     // attachment, so no confirmation screen opens.
                     LOG.error("Unexpected exception while creating local uplaod file! " + e.getMessage(), e);
                     return;
                  }
               }

               chatIntent.putExtra("Hint", this.stringResources.getAttachmentTitleHint());
               chatIntent.putExtra("MultiLine", true);
               chatIntent.putExtra("attachment", attachment);
               this.startActivityForResult(chatIntent, 3);
               break;
            case 2:
               // Request 2 only changes the attach button's icon.
               this.binding.attachButton.setImageResource(R.drawable.chat_attach_voice);
               break;
            case 3:
               String title = "";
               // The title defaults to an empty string when the confirmation screen returns none;
               // a result without an attachment stores nothing.
               if (data.getExtras().containsKey("Title")) {
                  title = data.getExtras().getString("Title");
               }

               if (data.getExtras().containsKey("attachment")) {
                  attachment = (Attachment)data.getExtras().getSerializable("attachment");
               } else {
                  attachment = null;
               }

               // Sent once the chat has been loaded again
               if (attachment != null) {
                  // Stored instead of sent, because aController is set to null in onPause and only
                  // recreated in onResume.
                  this.hasPendingAttachment = true;
                  this.pendingAttachment = attachment;
                  this.pendingTitle = title;
               }
         }

      }
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      ChatMessage message;
      // Menu item id 1 copies the message's display text. The item's group id is used as the
      // adapter position, and getItemAt returns null for positions past the end, so nothing is
      // copied then.
      if (item.getItemId() == 1) {
         message = this.messageAdapter.getItemAt(item.getGroupId());
         if (message != null) {
            ClipboardManager clipboard = (ClipboardManager)this.getActivity().getSystemService("clipboard");
            ClipData clip = ClipData.newPlainText("CHAT_COPY", message.getDisplayMessage(this.messageProvider));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this.getActivity(), this.stringResources.getCopiedToClipboard(), Toast.LENGTH_SHORT).show();
         }
      }

      return super.onContextItemSelected(item);
   }

   @Override
   public void onMessageSent() {
      // Clearing the input also fires the watcher, which brings back the record button when voice
      // messages are enabled. The list then scrolls to the last row if there is one.
      this.binding.messageInput.setText("");
      if (this.messageAdapter.getItemCount() > 0) {
         this.binding.messageList.smoothScrollToPosition(this.messageAdapter.getItemCount() - 1);
      }
   }

   /**
    * Holds whichever ViewBinding the view type selected, so MessageViewHelper can bind every
    * layout through this one holder type.
    */
   public static class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
      private final ViewBinding binding;

      public MessageViewHolder(ViewBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }

      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      }
   }

   /**
    * Rows are the channel's messages with synthetic date header messages interleaved, so adapter
    * positions differ from indexes in the channel's list. The same rows feed
    * StickyHeaderDecoration.
    */
   private class ChatMessageAdapter extends RecyclerView.Adapter implements StickyHeaderDecoration.StickyHeaderAdapter {
      private final List<ChatMessage> items;

      ChatMessageAdapter() {
         this.items = new ArrayList();
      }

      @Override
      public ChatDetailFragment.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         ViewBinding binding = MessageViewHelper.createBinding(viewType, parent.getContext(), parent);
         return new ChatDetailFragment.MessageViewHolder(binding);
      }

      /**
       * Rebuilds all rows from scratch. Example: two messages on one day and one on the next give
       * header, message, message, header, message. notifyDataSetChanged then rebinds every row.
       */
      public void setItems(List<ChatMessage> messages) {
         this.items.size();
         this.items.clear();
         Date lastDate = null;
         Iterator<ChatMessage> iterator = messages.iterator();

         // A date header precedes the first message and every message of a new day
         while(iterator.hasNext()) {
            ChatMessage item = iterator.next();
            if (lastDate == null) {
               this.items.add(ChatMessage.createHeader(item.getTime()));
            } else if (item.isMessageBeforeDay(lastDate)) {
               this.items.add(ChatMessage.createHeader(item.getTime()));
            }

            lastDate = item.getTime();
            this.items.add(item);
         }

         this.notifyDataSetChanged();
      }

      /**
       * Own messages get codes ending in 2, other senders' messages codes ending in 1. Media with
       * attachment type 2 use 60x, other media 40x, text 50x and unknown types 70x; alert updates
       * (200), headers (600) and system messages (100) ignore the sender. The code selects the
       * layout in MessageViewHelper.createBinding and is sent on by openMessage.
       */
      @Override
      public int getItemViewType(int position) {
         ChatMessage item = this.items.get(position);
         switch(item.getType()) {
         case ALERT_UPDATE:
            return 200;
         case MESSAGE_HEADER:
            return 600;
         case MEDIA_MESSAGE:
            if (item.isOwnMessage()) {
               return item.getAttachmentFileType() == 2 ? 602 : 402;
            }

            return item.getAttachmentFileType() == 2 ? 601 : 401;
         case SYSTEM_MESSAGE:
            return 100;
         case MESSAGE:
            if (item.isOwnMessage()) {
               return 502;
            }

            return 501;
         default:
            if (item.isOwnMessage()) {
               return 702;
            }

            return 701;
         }
      }

      /**
       * Sets the time subtitle for every message. For own messages only, it also sets the delivery
       * icon in thumb_view from the message state.
       */
      private void bindStatusIcon(ChatDetailFragment.MessageViewHolder viewHolder, ChatMessage message) {
         MessageViewHelper.setSubtitle(viewHolder.binding, ChatDetailFragment.this.stringResources.formatClockOnly(message.getTime()));
         if (message.isOwnMessage()) {
            ImageView deliveryIcon = viewHolder.itemView.findViewById(R.id.thumb_view);
            switch(message.getMessageState()) {
            case ERROR:
               deliveryIcon.setImageResource(R.drawable.chat_delivery_error);
               deliveryIcon.setColorFilter(ContextCompat.getColor(ChatDetailFragment.this.getContext(), R.color.status_warning_color));
               break;
            case SENT:
               // Count the other members who have read up to this message
               int readUsersCount = 0;
               Map<Integer, Integer> readUsers = ChatDetailFragment.this.chat.getLastReadMessagePerUsers();
               Iterator<Map.Entry<Integer, Integer>> entries = readUsers.entrySet().iterator();

               while(entries.hasNext()) {
                  Map.Entry<Integer, Integer> entry = entries.next();
                  int userId = entry.getKey();
                  if (entry.getValue() >= message.getId() && userId != ChatController.OWN_USER_ID && userId != message.getOriginator()) {
                     ++readUsersCount;
                  }
               }

               // Example: in a chat with 4 members, if 3 users other than the own user and the
               // originator have last-read ids at or above this message's id, 3 >= 3 and the
               // read-by-all icon shows. With only 2 readers, the sent icon stays.
               if (readUsersCount >= ChatDetailFragment.this.chat.getMembers().size() - 1) {
                  deliveryIcon.setImageResource(R.drawable.chat_delivery_read_all);
                  deliveryIcon.setColorFilter(ContextCompat.getColor(ChatDetailFragment.this.getContext(), R.color.chat_delivery_read_color));
               } else {
                  deliveryIcon.setImageResource(R.drawable.chat_delivery_sent);
                  deliveryIcon.setColorFilter(ContextCompat.getColor(ChatDetailFragment.this.getContext(), R.color.shortcut_icon_tint));
               }
               break;
            case PENDING:
               deliveryIcon.setImageResource(R.drawable.chat_delivery_pending);
               deliveryIcon.setColorFilter(ContextCompat.getColor(ChatDetailFragment.this.getContext(), R.color.shortcut_icon_tint));
            }
         }

      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
         ChatDetailFragment.MessageViewHolder holder = (ChatDetailFragment.MessageViewHolder)viewHolder;
         this.bindMessage(holder, position);
      }

      public ChatMessage getItemAt(int index) {
         return index >= this.items.size() ? null : this.items.get(index);
      }

      /**
       * Fills the row according to the message type. Afterwards it sets the sender caption, except
       * for headers and for media rows while paused, which both return early.
       */
      public void bindMessage(final ChatDetailFragment.MessageViewHolder viewHolder, int position) {
         final ChatMessage message = this.items.get(position);
         switch(message.getType()) {
         case SYSTEM_MESSAGE:
            MessageViewHelper.setTextVisible(viewHolder.binding, message.getDisplayMessage(ChatDetailFragment.this.messageProvider));
            MessageViewHelper.hideSubtitle(viewHolder.binding);
            break;
         case ALERT_UPDATE:
            // The text is HTML-escaped before Html.fromHtml, so message content is shown literally
            // and only the appended &#160; entities are interpreted. This matches the eight
            // non-breaking spaces used for plain text rows.
            MessageViewHelper.setTextVisible(viewHolder.binding, Html.fromHtml(TextUtils.htmlEncode(message.getDisplayMessage(ChatDetailFragment.this.messageProvider)) + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"));
            MessageViewHelper.setSubtitle(viewHolder.binding, ChatDetailFragment.this.stringResources.formatClockOnly(message.getTime()));
            // The update action is mapped to AlarmAction by constant name, so both enums must
            // share that name; otherwise valueOf throws IllegalArgumentException.
            AlarmAction mobMessage = message.getUpdateAction() == null ? null : AlarmAction.valueOf(message.getUpdateAction().name());
            // Rows with a group alert id open the message detail on click. Other rows have their
            // listener cleared, so a recycled holder does not keep an earlier row's listener.
            if (message.getGroupAlertID() != null) {
               MessageViewHelper.getContainer(viewHolder.binding).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     UITrack.logUserAction("Chat.alertUpdate");
                     if (ChatDetailFragment.this.canInteract()) {
                        ChatMessageAdapter.this.openMessage(message, viewHolder);
                     }
                  }
               });
            } else {
               MessageViewHelper.getContainer(viewHolder.binding).setOnClickListener(null);
            }

            if (mobMessage != null) {
               MessageViewHelper.setIconFromEntity(viewHolder.binding, mobMessage);
            }
            break;
         case MEDIA_MESSAGE:
            // While the fragment is paused, aController is null and the row is left unbound.
            if (ChatDetailFragment.this.aController == null) {
               return;
            }

            this.bindStatusIcon(viewHolder, message);
            if (message.isOwnMessage()) {
               MessageViewHelper.getContainer(viewHolder.binding).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     UITrack.logUserAction("Chat.openMessage");
                     if (ChatDetailFragment.this.canInteract()) {
                        ChatMessageAdapter.this.openMessage(message, viewHolder);
                     }
                  }
               });
            }

            // Voice attachments (type 2) are bound entirely by the presenter. Other media also get
            // their HTML-escaped text, and their title is hidden when that text is empty.
            if (message.getAttachmentFileType() == 2) {
               ChatDetailFragment.this.presenter.bind(viewHolder.binding, message);
            } else {
               if ("".equals(message.getDisplayMessage(ChatDetailFragment.this.messageProvider))) {
                  MessageViewHelper.hideTitle(viewHolder.binding);
               }

               MessageViewHelper.setTextVisible(viewHolder.binding, Html.fromHtml(TextUtils.htmlEncode(message.getDisplayMessage(ChatDetailFragment.this.messageProvider)) + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"));
               ChatDetailFragment.this.presenter.bind(viewHolder.binding, message);
            }
            break;
         case MESSAGE_HEADER:
            // Headers show the today text or the formatted date, then return before the caption
            // code below.
            String headerDate = message.isMessageFromThisDay() ? ChatDetailFragment.this.stringResources.getToday() : ChatDetailFragment.this.stringResources.formatDateOnly(message.getTime());
            MessageViewHelper.setLabel(viewHolder.binding, headerDate);
            return;
         case MESSAGE:
            MessageViewHelper.getContainer(viewHolder.binding).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  UITrack.logUserAction("Chat.openMessage");
                  if (ChatDetailFragment.this.canInteract()) {
                     if (message.isOwnMessage()) {
                        ChatMessageAdapter.this.openMessage(message, viewHolder);
                     }

                  }
               }
            });
            // Plain messages show the raw content padded with the same eight non-breaking spaces
            // as the HTML rows. Every such row gets a click listener, but only own messages open
            // the detail.
            MessageViewHelper.setTextVisible(viewHolder.binding, message.getContent() + "\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0");
            this.bindStatusIcon(viewHolder, message);
            break;
         default:
            MessageViewHelper.setTextVisible(viewHolder.binding, ChatDetailFragment.this.stringResources.getUnsupportedMessageText() + "\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0");
            this.bindStatusIcon(viewHolder, message);
         }

         // Individual chats hide the sender caption. In other chats the sender comes from
         // aController and uses its own color only while it is an active member, otherwise the
         // fallback color; a null sender leaves the caption untouched.
         if (ChatDetailFragment.this.chat.getType().equals(ChatChannelType.INDIVIDUAL)) {
            MessageViewHelper.hideCaption(viewHolder.binding);
         } else {
            ChatUser sender;
            if (ChatDetailFragment.this.aController != null) {
               sender = ChatDetailFragment.this.aController.getMessage(message.getOriginator());
            } else {
               sender = null;
            }

            if (sender != null) {
               int color;
               label103: {
                  if (ChatDetailFragment.this.chat.getMembers().contains(sender)) {
                     if (!sender.isInactive()) {
                        color = Color.parseColor(sender.getColor());
                        break label103;
                     }
                  }

                  color = ContextCompat.getColor(ChatDetailFragment.this.getActivity(), R.color.chat_sender_fallback_color);
               }

               MessageViewHelper.setCaptionColor(viewHolder.binding, color);
               MessageViewHelper.setCaption(viewHolder.binding, sender.getName());
            }

         }
      }

      /**
       * Passes the row's view type as the message layout, and an empty alert id when the message
       * has none. It then sets suppressAutoScroll so the next load does not jump to the bottom.
       */
      public void openMessage(ChatMessage message, ChatDetailFragment.MessageViewHolder viewHolder) {
         ChatDetailFragment.this.navigateWithArguments(ChatDirections.actionToChatMessageDetail().setMessageId(message.getId()).setMessageLayout(viewHolder.getItemViewType()).setChatId(ChatDetailFragment.this.chat.getId()).setAlertId(message.getGroupAlertID() != null ? message.getGroupAlertID() : ""));
         ChatDetailFragment.this.suppressAutoScroll = true;
      }

      @Override
      public int getItemCount() {
         return this.items.size();
      }

      /**
       * Walks back to the nearest header row at or above the position. Example: for rows H, m, m,
       * H, m, position 4 gives 3 and position 2 gives 0; when no header is found, the walk stops
       * at 0.
       */
      @Override
      public int getHeaderPositionFor(int position) {
         int headerPosition = position;
         while (!this.isPinnedHeader(headerPosition)) {
            if (--headerPosition < 0) {
               headerPosition = 0;
               break;
            }
         }

         return headerPosition;
      }

      /**
       * Every sticky header uses the same title layout.
       */
      @Override
      public int getHeaderLayoutId(int position) {
         return R.layout.item_title;
      }

      /**
       * Uses the same label rule as MESSAGE_HEADER rows in bindMessage: the today text, or the
       * formatted date.
       */
      @Override
      public void bindHeader(View header, int position) {
         ChatMessage item = this.items.get(position);
         TextView headerDate = (TextView)header.findViewById(R.id.title_text_04b3);
         if (item.isMessageFromThisDay()) {
            headerDate.setText(ChatDetailFragment.this.stringResources.getToday());
         } else {
            headerDate.setText(ChatDetailFragment.this.stringResources.formatDateOnly(item.getTime()));
         }

      }

      /**
       * True exactly when the row's message is from today.
       */
      @Override
      public boolean isHeaderMissing(int position) {
         ChatMessage item = this.items.get(position);
         return item.isMessageFromThisDay();
      }

      /**
       * Only synthetic date header rows count as pinned headers.
       */
      @Override
      public boolean isPinnedHeader(int position) {
         return this.items.get(position).getType() == ChatMessageType.MESSAGE_HEADER;
      }
   }
}
