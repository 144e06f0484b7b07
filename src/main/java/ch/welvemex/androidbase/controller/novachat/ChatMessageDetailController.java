/*
 * Backs a chat message detail screen. When attached, it runs a background task that loads the
 * channel whose id is messageId, picks the message whose id is attachmentId, and pushes both to
 * the view; if either lookup fails it reports an unknown message instead. The other actions
 * (resend, attachment download, alert lookup, file state) read the channel and message loaded
 * there, so they depend on onAttached having finished and found the message. Two fields named
 * service are in play: this.service is the view, and ChatMessageDetailController.super.service is
 * the superclass's field, which takes every data and transfer call. Slow work is handed to
 * AsyncRunner.runAsync.
 */
package ch.welvemex.androidbase.controller.novachat;

import ch.welvemex.androidbase.controller.BackgroundServiceController;

import connection.ChainedException;
import connection.FileTransferManager;
import ch.welvemex.mobile.controller.ChatMessageState;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ProgressListener;
import app.diagnostics.ReportType;
import app.diagnostics.StringUtils;

import ch.welvemex.mobile.domain.IncommingAlert;
import app.alert3.Attachment;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.ChatMessage;

import java.util.List;

import transfer.TransferManager;

import androidx.core.util.Pair;

import app.views.ChatMessageDetailView;

/**
 * Shows one chat message. message holds the ChatChannel, and attachment holds the ChatMessage picked
 * out of it by id.
 */
public class ChatMessageDetailController extends BackgroundServiceController implements TransferManager {

    /**
     * Static accessors over the instance fields; the anonymous classes in onAttached,
     * downloadAttachment and resendMediaMessage go through them with
     * ChatMessageDetailController.this rather than naming the fields directly.
     */
    static Logger2 getLog() {
        return logger;
    }

    static ChatChannel getMessage(final ChatMessageDetailController controller) {
        return controller.message;
    }

    static int getMessageId(final ChatMessageDetailController controller) {
        return controller.messageId;
    }

    static ChatMessage getAttachment(final ChatMessageDetailController controller) {
        return controller.attachment;
    }

    static int getAttachmentId(final ChatMessageDetailController controller) {
        return controller.attachmentId;
    }

    static ChatMessageDetailView getService(final ChatMessageDetailController controller) {
        return controller.service;
    }

    static void setMessage(final ChatMessageDetailController controller, final ChatChannel message) {
        controller.message = message;
    }

    static void setAttachment(final ChatMessageDetailController controller, final ChatMessage attachment) {
        controller.attachment = attachment;
    }

    private static final Logger2 logger = LoggerFactory2.getLogger(ChatMessageDetailController.class);
    /**
     * The view that receives results through updateMessage, reportUnknownMessage and
     * showAlertDialog. It hides the superclass field of the same name, which is why data calls are
     * written as ChatMessageDetailController.super.service.
     */
    private final ChatMessageDetailView service;
    /**
     * Id matched against ChatMessage.getId() in onAttached.
     */
    private final int attachmentId;
    /**
     * Id passed to getChatChannel in onAttached.
     */
    private final int messageId;

    /**
     * Both stay null until the onAttached task sets them. resendUnlessSent and findAttachmentState
     * dereference attachment directly and throw NullPointerException while it is null.
     */
    private ChatChannel message;
    private ChatMessage attachment;

    public ChatMessageDetailController(final ChatMessageDetailView service, final int attachmentId, final int messageId) {
        this.service = service;
        this.attachmentId = attachmentId;
        this.messageId = messageId;
    }

    /**
     * For a message whose state is not SENT, asks the service to remove it as a temporary message
     * from the channel; a SENT message is left as it is.
     */
    public void resendUnlessSent() {
        if (attachment.getMessageState() == ChatMessageState.SENT) {
            return;
        }
        ChatMessageDetailController.super.service.removeTempMessage(message, attachment);
    }

    /**
     * The parameter hides the attachmentId field, so the lookup uses the caller's id and not the
     * one given to the constructor.
     */
    public ChatUser loadAttachment(final int attachmentId) {
        return ChatMessageDetailController.super.service.getChatUser(attachmentId);
    }

    @Override
    public void downloadAttachment(final String guid, final Runnable onError) {
        // The download runs through AsyncRunner, so a failure of downloadFile reaches the caller
        // only through onError and never as an exception from this method.
        AsyncRunner.runAsync("Download attachment", new Runnable() {

            @Override
            public void run() {
                try {
                    ChatMessageDetailController.super.service.downloadFile(guid, new ProgressListener() {

                        // Inside this listener, message is the error text and onError is the
                        // caller's Runnable captured from the outer method; the channel field
                        // cannot be reached by that name here.
                        @Override
                        public void onError(String message) {
                            getLog().error("ChatAttachment: Download failed " + message + " - GUID: " + guid);
                            onError.run();
                        }

                        @Override
                        public void onComplete() {
                            getLog().debug("ChatAttachment: Download finished - GUID: " + guid);
                        }

                        @Override
                        public void onProgress(final int progress) {
                            getLog().debug("ChatAttachment: Download Attachment " + progress + "% - GUID: " + guid);
                        }

                        @Override
                        public void start() {
                            getLog().debug("ChatAttachment: Start download. GUID: " + guid);
                        }
                    }, ReportType.CHAT_ATTACHMENT);
                } catch (ChainedException e) {
                    e.printStackTrace();
                    // onError runs when downloadFile throws and when a failure is reported through
                    // the listener's onError.
                    onError.run();
                }
            }
        });
    }

    /**
     * Shows the alert dialog only when findAttachmentState finds a match, passing the alarm id and
     * the from-history flag; when nothing matches, the view is not touched.
     */
    public void updateAttachmentState() {
        final Pair<Boolean, Pair<String, Boolean>> result = findAttachmentState();
        if (result.first) {
            service.showAlertDialog(result.second.first, result.second.second);
        }
    }

    // Result: found flag, then (alarm id, whether the alarm comes from the history)
    public Pair<Boolean, Pair<String, Boolean>> findAttachmentState() {
        // A message without a group alert id has no linked alarm, so a null or an empty id ends
        // the search at once.
        final String groupId = attachment.getGroupAlertID();
        if (StringUtils.isNullOrEmpty(groupId)) {
            return new Pair<>(false, new Pair<String, Boolean>(null, false));
        }

        // Pending alerts are searched before the history, and the first alert whose group id
        // equals the message's wins. Example: with group id G both pending and in the history, the
        // result is (true, (pending GUID, false)).
        for (IncommingAlert alert : (List<IncommingAlert>) ChatMessageDetailController.super.service.getPendingList()) {
            if (alert.getGroupAlarmID().equals(groupId)) {
                return new Pair<>(true, new Pair<>(alert.getServerGUID(), false));
            }
        }

        for (HistoryItem item : (List<HistoryItem>) ChatMessageDetailController.super.service.getHistory()) {
            // History items whose isSelfTriggered() is true are skipped, so they never produce a
            // match.
            if (!item.isSelfTriggered() && item.getAnsweredAlert().getAlert().getGroupAlarmID().equals(groupId)) {
                return new Pair<>(true, new Pair<>(item.getServerGUID(), true));
            }
        }
        return new Pair<>(false, new Pair<String, Boolean>(null, false));
    }

    public void resendMessage() {
        AsyncRunner.runAsync("Resend message", new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors from reSendMessage are only printed; the caller gets no signal.
                    ChatMessageDetailController.super.service.reSendMessage(message, attachment);
                } catch (ChainedException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void resendMediaMessage(final Attachment attachment, final ChatMessage message) {
        AsyncRunner.runAsync("re send media message", new Runnable() {
            @Override
            public void run() {
                try {
                    // The parameters hide the fields of the same names: inside run, message is the
                    // ChatMessage argument and attachment is the Attachment, so the channel field
                    // is reached through getMessage(ChatMessageDetailController.this).
                    ChatMessageDetailController.super.service.reSendMediaMessage(getMessage(ChatMessageDetailController.this), message, attachment);
                } catch (Exception e) {
                    getLog().debug("ChatMessageDetailController: Unexpected exception re sending media message " + String.valueOf(message), e);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void download(String id, ProgressListener listener) {
        // Only forwards the id and listener to registerFileListener.
        ChatMessageDetailController.super.service.registerFileListener(id, listener);
    }

    @Override
    protected void onAttached() {
        AsyncRunner.runAsync("load chat", new Runnable() {

            @Override
            public void run() {
                // The channel is fetched by messageId; if none comes back, the else branch reports
                // an unknown message.
                setMessage(ChatMessageDetailController.this, ChatMessageDetailController.super.service.getChatChannel(getMessageId(ChatMessageDetailController.this)));
                if (getMessage(ChatMessageDetailController.this) != null) {
                    // Scans every message of the channel. If several share the id, the last one is
                    // kept, and updateMessage runs once for each match.
                    for (final ChatMessage m : getMessage(ChatMessageDetailController.this).getMessages()) {
                        if (m.getId() == getAttachmentId(ChatMessageDetailController.this)) {
                            setAttachment(ChatMessageDetailController.this, m);
                            getService(ChatMessageDetailController.this).updateMessage(m, getMessage(ChatMessageDetailController.this));
                        }
                    }
                    // A channel that loaded but holds no message with attachmentId is reported the
                    // same way as a missing channel.
                    if (getAttachment(ChatMessageDetailController.this) == null) {
                        getService(ChatMessageDetailController.this).reportUnknownMessage();
                    }
                } else {
                    getService(ChatMessageDetailController.this).reportUnknownMessage();
                }
            }
        });
    }


    @Override
    public FileTransferManager.CacheState getInfo(String file) {
        // The cache state comes straight from the service's getFileState for the given file.
        return ChatMessageDetailController.super.service.getFileState(file);
    }

}
