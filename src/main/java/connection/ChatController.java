/*
 * Keeps the client's chat channels and users in two maps keyed by id, merges server chat updates
 * into them, and sends chat actions such as posting, reading, muting and leaving through the
 * socket service. Server pushes arrive at onChatUpdate, which runs updateChannels, then notifies
 * the background service, refreshes users and colors, persists the state and asynchronously
 * requests any channels that are still behind. Outgoing text and media messages are added to their
 * channel first with a correlation id. A response timer, a send failure or a server error from
 * onChatError can later set that message's status through this id. State is loaded once from the
 * persistence layer in the constructor and written back after most changes through saveChatData.
 * The own user id is held in a static field shared by all instances.
 */
package connection;

import ch.welvemex.mobile.com.xml.entities.ChannelState;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatUpdate;

import app.alert3.Alarm;
import app.alert3.Alert;
import app.alert3.Attachment;
import app.alert3.ChatChannel;
import app.alert3.ChatUser;
import app.alert3.HistoryItem;
import app.alert3.Message;
import app.chat2.ChannelPermission;
import app.chat2.ChannelType;
import app.chat2.ChatChannelUpdate;
import app.chat2.CompletionLevel;
import app.chat2.MessageType;
import app.chat2.PttMode;
import app.chat2.SyncLevel;
import app.config.AppConfig;

import app.diagnostics.AsyncRunner;
import app.diagnostics.CancelableProgressListener;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ReportType;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatController {
    private static final Logger2 logger = LoggerFactory2.getLogger(ChatController.class);
    /**
     * Fixed user returned by getUserById for id -2, so system-originated messages resolve to a
     * user that has no entry in the users map.
     */
    private static final ChatUser sysUser = new ChatUser("SysUser", "ONLINE", -2);
    /**
     * Own user id, static and so shared by every instance; set from persisted data on load and
     * replaced by onChatUpdate when a full user update names a different id, which also clears the
     * users map.
     */
    public static int ownUserId;
    /**
     * Handle of the most recent response timer, started by sendMessage or by a completed media
     * upload; each new timer overwrites it, and a DELTA_MESSAGES update or a send failure cancels
     * whichever timer it holds at that moment.
     */
    private Timing2.TimingTaskHandle pttTimeoutTask;
    private final AppConfig settings;
    private final BackgroundService chatView;
    /**
     * Channels keyed by Integer channel id; the map is raw, so values are cast to ChatChannel
     * where read, and loading may replace the map instance.
     */
    private Map channels;
    /**
     * Users keyed by Integer user id, holding ChatUser values.
     */
    private Map users;
    private final SocketService chatService;
    /**
     * Palette of 20 colors handed out in list order by assignUserColors before it falls back to
     * random colors.
     */
    private List chatColors = Arrays.asList(new String[]{"#F3C300", "#875692", "#F38400", "#A1CAF1", "#BE0032", "#C2B280", "#848482", "#008856", "#E68FAC", "#0067A5", "#F99379", "#604E97", "#F6A600", "#B3446C", "#DCD300", "#882D17", "#8DB600", "#654522", "#E25822", "#2B3D26"});

    /**
     * The maps are created before loadChatData runs, because the binary load path adds users into
     * the existing users map and the color step iterates both maps.
     */
    public ChatController(AppConfig settings, BackgroundService view, SocketService service) {
        this.settings = settings;
        this.chatView = view;
        this.channels = new HashMap();
        this.users = new HashMap();
        this.chatService = service;
        loadChatData();
    }

    /**
     * Decides whether an incoming PTT call should still be announced: true when no channel is
     * open, false when the open channel already lists a message with the same id (that channel is
     * then marked read), true otherwise. Own calls and non-call messages give false.
     */
    private boolean handlePttCall(Message msg) {
        if (msg.getType() == MessageType.PTT_CALL && msg.getOriginator() != ownUserId) {
            ChatChannel channel = chatView.getOpenChannel();
            if (channel == null) {
                return true;
            }
            boolean shouldPlay = true;
            Iterator<Message> m = channel.getMessagesSorted().iterator();
            while (true) {
                if (!m.hasNext()) {
                    break;
                }
                if (m.next().getId() == msg.getId()) {
                    shouldPlay = false;
                    channel.markAllRead();
                    break;
                }
            }
            return shouldPlay;
        }
        return false;
    }

    /**
     * Writes the current channels, users and own user id as one ChatState under the key
     * chatChannels. It does nothing until a persistence provider is set, and any exception is
     * logged rather than thrown, so callers never see a failed write.
     */
    private void saveChatData() {
        logger.debug("ChatController: Save chat data");
        try {
            if (!Persistence.isProviderSet()) {
                return;
            }
            ChatState data = new ChatState();
            data.setChatChannels(channels);
            data.setChatUsers(users);
            data.setOwnUserId(ownUserId);
            Persistence.write("chatChannels", data);
        } catch (Exception e) {
            logger.error("Unexpected exception while persisting chat objects! " + e.getMessage(), e);
        }
    }

    /**
     * Colors are first released for users that no channel lists in its last-read-per-user map.
     * Each remaining user without a color, other than the own user, then takes the first palette
     * entry no other user holds. Example: with 3 palette colors in use, 17 remain and the first
     * uncolored user gets the earliest of them in palette order; once all 20 are taken, a random
     * value such as 255 is formatted as #0000ff.
     */
    private void assignUserColors() {
        try {
            Set<Integer> usersInChannels = new HashSet<>();
            for (ChatChannel channel : (Collection<ChatChannel>) channels.values()) {
                usersInChannels.addAll(channel.getLastReadMessagePerUser().keySet());
            }
            for (ChatUser user : (Collection<ChatUser>) users.values()) {
                if (!usersInChannels.contains(user.getUserID())) {
                    user.setColor("");
                }
            }
            List<String> usedColors = new ArrayList<>();
            List<ChatUser> usersWithoutColor = new ArrayList<>();
            for (ChatUser user2 : (Collection<ChatUser>) users.values()) {
                String userColor = user2.getColor();
                if (!StringUtils.isNullOrEmpty(userColor)) {
                    usedColors.add(userColor);
                } else {
                    usersWithoutColor.add(user2);
                }
            }
            List<String> availableColors = new ArrayList<>(chatColors);
            availableColors.removeAll(usedColors);
            for (ChatUser userWithoutColor : usersWithoutColor) {
                // The own user never receives a color here, so it keeps an empty value if it had
                // none.
                if (!userWithoutColor.isSelf()) {
                    if (availableColors.size() != 0) {
                        userWithoutColor.setColor(availableColors.remove(0));
                    } else {
                        // palette exhausted: fall back to a random RGB color
                        userWithoutColor.setColor(String.format("#%06x", new Object[]{Integer.valueOf(new Random().nextInt(16777216))}));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("ChatController: ¨Failed to set user colors " + e.getMessage(), e);
        }
    }

    /**
     * Returns true, and starts playback asynchronously through notifyRecovering, only for an
     * incoming PTT message that the open channel already lists and that is no older than the
     * configured missed-message timeout; with no open channel it returns true without starting
     * playback.
     */
    private boolean shouldPlayPtt(final Message message) {
        final ChatChannel channel;
        if (message.getType() == MessageType.PTT_MESSAGE && message.getOriginator() != ownUserId) {
            channel = this.chatView.getOpenChannel();
            if (channel == null) {
                return true;
            }
            boolean doesNotExist = true;
            Iterator<Message> m = channel.getMessagesSorted().iterator();
            while (true) {
                if (!m.hasNext()) {
                    break;
                }
                if (m.next().getId() == message.getId()) {
                    doesNotExist = false;
                    break;
                }
            }
            long msgTime = message.getTime().getTime();
            long timeAgo = System.currentTimeMillis() - message.getTime().getTime();
            // The setting is in seconds, and a value of 0 or below is raised to one second.
            // Example: a setting of 5 gives 5000 ms, so a message received 3000 ms ago qualifies
            // and one received 6000 ms ago is logged as too old.
            int timeout = this.settings.getPttMissedMsgTimeout() * 1000;
            if (timeout <= 0) {
                timeout = 1000;
            }
            logger.debug("PTTMessage: Message received. ID: " + message.getId() + ", MsgTime: " + msgTime + ", TimeAgo: " + timeAgo + ", Timeout: " + timeout);
            if (!doesNotExist && timeAgo <= timeout) {
                AsyncRunner.runAsync("Play PTT", new Runnable() {
                    @Override
                    public void run() {
                        ChatController.this.chatView.notifyRecovering(message, channel.getId());
                    }
                });
                return true;
            }
            logger.debug("PTTMessage: Do not play ptt msg with ID '" + message.getId() + "' - Msg is too old");
            return false;
        }
        return false;
    }

    /**
     * Applies each channel update to the local map and returns ChannelState entries for channels
     * whose local last message id is below the server's latest; onChatUpdate later requests these.
     * Example: local last id 10 and server latest 15 add ChannelState(id, 10). New messages are
     * appended to newMsgs, and channels whose own visible read marker changed go into
     * missedLastReads with the own last-read id.
     */
    private List updateChannels(List updates, SyncLevel syncLevel, List newMsgs, Map missedLastReads) {
        List channelUpdates = new ArrayList();
        for (ChatChannelUpdate update : (List<ChatChannelUpdate>) updates) {
            // A negative latest message id marks a channel the server removed, and it is dropped
            // locally.
            if (update.getLatestMessageId() < 0) {
                this.channels.remove(Integer.valueOf(update.getChannelId()));
            } else {
                ChatChannel channel = (ChatChannel) this.channels.get(Integer.valueOf(update.getChannelId()));
                boolean newChannel = false;
                if (channel == null) {
                    newChannel = true;
                    channel = new ChatChannel();
                    // For an alert process channel, a local channel with the same alert process
                    // guid is reused and moved to the server id. oldId stays -1 when no such
                    // channel exists, so the containsKey check below skips the swap.
                    if (update.getChannelType() == ChannelType.ALARM_PROCESS) {
                        // a locally created temporary alert chat gets its server id now
                        int oldId = -1;
                        Iterator iterator = this.channels.entrySet().iterator();
                        while (true) {
                            if (iterator.hasNext()) {
                                Map.Entry<Integer, ChatChannel> entry = (Map.Entry) iterator.next();
                                ChatChannel ch = entry.getValue();
                                if (ch.getType() == ChannelType.ALARM_PROCESS && ch.getAlertProcessId().equals(update.getAlarmProcessGuid())) {
                                    oldId = entry.getKey().intValue();
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (this.channels.containsKey(Integer.valueOf(oldId))) {
                            logger.debug("ChatController: Update local temporary alert chat - replace old id " + oldId + " with " + update.getChannelId());
                            channel = (ChatChannel) this.channels.get(Integer.valueOf(oldId));
                            this.channels.remove(Integer.valueOf(oldId));
                            this.chatView.replaceChannelId(oldId, update.getChannelId());
                        }
                    }
                    logger.debug("ChatController: Channel with ID '" + update.getChannelId() + "' does not exits locally - Create channel");
                    // A fresh or reused channel starts with last message id 0, so the comparison
                    // at the end reports it as behind whenever the server's latest id is above 0.
                    channel.setLastMessageId(0);
                }
                // Metadata is always applied to new channels, but to existing ones only for the
                // two metadata sync levels.
                if (newChannel || syncLevel == SyncLevel.META_DATA || syncLevel == SyncLevel.META_DATA_ALL_CHANNELS) {
                    channel.updateMetadata(update, this.settings.getChatChannels());
                }
                AtomicBoolean changedLastVisibleRead = new AtomicBoolean(false);
                // The flag is set inside updateMembersAndReads when the own visible read position
                // changed; the own last-read id is then queued so onChatUpdate can send it back to
                // the server.
                channel.updateMembersAndReads(update, this.users, changedLastVisibleRead);
                if (changedLastVisibleRead.get()) {
                    missedLastReads.put(channel, (Integer) channel.getLastReadMessagePerUser().get(Integer.valueOf(ownUserId)));
                }
                // Messages are merged only for delta updates; other levels leave the message list
                // untouched.
                if (syncLevel == SyncLevel.DELTA_MESSAGES) {
                    channel.updateMessages(update.getMessages(), newMsgs);
                }
                this.channels.put(channel.getId(), channel);
                if (channel.getLastMessageId() < update.getLatestMessageId()) {
                    channelUpdates.add(new ChannelState(channel.getId(), channel.getLastMessageId()));
                }
            }
        }
        logger.debug("ChatController: " + channelUpdates.size() + " channels need to be updated");
        return channelUpdates;
    }

    /**
     * Sets the message whose correlation id, narrowed to int, matches to the given error code,
     * notifies the view with that one channel and persists. It is synchronized on the controller,
     * the same lock that onChatUpdate uses; it is called from timers, upload callbacks and
     * senders.
     */
    private synchronized void markUploadFailed(int errorCode, long correlationId, ChatChannel channel) {
        channel.setMessageStatus((int) correlationId, errorCode);
        List changed = new ArrayList();
        changed.add(channel);
        this.chatView.notifyLocationChangedInternal(changed);
        saveChatData();
    }

    /**
     * Called only from the constructor. Two stored layouts are handled: the branch taken when
     * exists() reports false reads a ChatState object, and the other parses a binary stream and
     * writes it back through saveChatData. Colors are assigned afterwards either way, even when
     * nothing was loaded.
     */
    private void loadChatData() {
        logger.debug("ChatController: Load chat chat data");
        // Without a persistence provider nothing is loaded, the maps stay empty, and the color
        // step is skipped as well.
        if (!Persistence.isProviderSet()) {
            return;
        }
        if (!Persistence.exists("chatChannels")) {
            try {
                ChatState data = (ChatState) Persistence.read("chatChannels", ChatState.class);
                // A null result keeps the empty maps created in the constructor.
                if (data != null) {
                    this.channels = data.getChatChannels();
                    this.users = data.getChatUsers();
                    ownUserId = data.getOwnUserId();
                }
            } catch (Exception e) {
                logger.error("Unexpected exception while reading chat objects from JSON! " + e.getMessage(), e);
            }
        } else {
            // binary stream format: users, channels, own user id; rewritten afterwards via saveChatData
            DataInputStream input = null;
            try {
                input = Persistence.openStream("chatChannels");
                int len = input.readInt();
                // Users are read before channels because updateMembers resolves each channel's
                // members against the users map.
                for (int i = 0; i < len; i++) {
                    ChatUser user = new ChatUser();
                    user.unpersist(input);
                    this.users.put(user.getUserID(), user);
                }
                int lenCH = input.readInt();
                this.channels = new HashMap();
                for (int i2 = 0; i2 < lenCH; i2++) {
                    ChatChannel channel = new ChatChannel();
                    channel.unpersist(input);
                    channel.updateMembers(this.users);
                    this.channels.put(channel.getId(), channel);
                }
                ownUserId = input.readInt();
                // Closed before saveChatData rewrites the same key; the finally block closes the
                // stream again and ignores any error.
                input.close();
                saveChatData();
            } catch (Exception e2) {
                // A failure midway keeps whatever users and channels were read up to that point.
                logger.error("Unexpected exception while loading chat objects!", e2);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e3) {
                    }
                }
            }
        }
        assignUserColors();
    }

    /**
     * Tells the server the own user has read up to msgId in the channel. The id is sent as a
     * decimal string, and a ChainedException is only logged.
     */
    private void sendReadMessage(ChatChannel channel, int msgId) {
        try {
            logger.debug("ChatController: Send chat action READ_MESSAGE. CannelID: " + channel.getId() + ", MsgID: " + msgId);
            this.chatService.sendChatAction(ChannelPermission.READ_MESSAGE, channel.getId(), "" + msgId, null);
        } catch (ChainedException e) {
            logger.error("ChatController: Unexpected exception while sending chat action 'READ_MESSAGE' to server!", e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the mute end as epoch milliseconds in a string, or an empty string when muteUntil is
     * null; the local channel object is not changed here.
     */
    public void muteChannel(ChatChannel channel, Date muteUntil) {
        this.chatService.sendChatAction(ChannelPermission.MUTE_CHANNEL, channel.getId(), muteUntil != null ? muteUntil.getTime() + "" : "", null);
    }

    /**
     * Entry point for server chat pushes, ignored unless chat or push-to-talk is enabled. Channels
     * are merged first, and the update kind then picks which view notifications run. Users are
     * merged after that. The asynchronous requests for lagging channels and for the changed own
     * read markers come last.
     */
    public synchronized void onChatUpdate(IndChatUpdate update) {
        if (this.settings.isNovaChatEnabled() || this.settings.isPttEnabled()) {
            logger.debug("ChatController: Got IndChatUpdate ChannelUpdateKind: " + update.getChannelUpdateKind() + ", UserUpdateKind: " + update.getUserUpdateKind());
            List newMsgs = new ArrayList();
            Map missedLastReads = new HashMap();
            List channelUpgrades = updateChannels(update.getChannels(), update.getChannelUpdateKind(), newMsgs, missedLastReads);
            switch (update.getChannelUpdateKind()) {
                case META_DATA:
                    this.chatView.reloadLogger(getVisibleChannels());
                    this.chatView.notifyContinuingChanged(getActiveChannels());
                    break;
                // A full metadata listing decides which channels remain: every non-temporary
                // channel missing from it is dropped. Ids are collected first and removed after
                // the scan, because removing through the map while iterating its entry set would
                // throw ConcurrentModificationException.
                case META_DATA_ALL_CHANNELS:
                    List deprecatedChannels = new ArrayList();
                    Iterator iterator = this.channels.entrySet().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        Map.Entry<Integer, ChatChannel> entry = (Map.Entry) iterator.next();
                        ChatChannel ch = (ChatChannel) entry.getValue();
                        if (!ch.isTempAlertChannel()) {
                            boolean exists = false;
                            Iterator updateIterator = update.getChannels().iterator();
                            while (true) {
                                if (updateIterator.hasNext()) {
                                    if (((ChatChannelUpdate) updateIterator.next()).getChannelId() == ch.getId()) {
                                        exists = true;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (!exists) {
                                deprecatedChannels.add(Integer.valueOf(ch.getId()));
                            }
                        }
                    }
                    Iterator it = deprecatedChannels.iterator();
                    while (it.hasNext()) {
                        int channelId = ((Integer) it.next()).intValue();
                        logger.debug("ChatController: Remove deprecated chat with id " + channelId);
                        this.channels.remove(Integer.valueOf(channelId));
                    }
                    this.chatView.reloadLogger(getVisibleChannels());
                    this.chatView.notifyContinuingChanged(getActiveChannels());
                    break;
                case DELTA_MESSAGES:
                    // Any pending response timer is cancelled, so it no longer marks its message
                    // with status 625.
                    if (this.pttTimeoutTask != null) {
                        this.pttTimeoutTask.cancel();
                    }
                    this.chatView.notifyLocationChangedInternal(getVisibleChannels());
                    this.chatView.notifyDeviceListChanged(getActiveChannels());
                    if (!newMsgs.isEmpty()) {
                        boolean pttCallsHandled = false;
                        boolean pttMsgPlayed = false;
                        boolean noPtt = true;
                        // Each new message is passed on to onNewMessage. Only PTT messages up to
                        // the first one that plays are checked; pttCallsHandled keeps the result
                        // of the last PTT call seen. Example: one call that handlePttCall accepts
                        // and no PTT message leads to notifyPttCall, and a batch with no PTT at
                        // all leads to notifyVoiceState(true).
                        Iterator messageIterator = newMsgs.iterator();
                        while (messageIterator.hasNext()) {
                            Message msg = (Message) messageIterator.next();
                            if (msg.getType() == MessageType.PTT_MESSAGE) {
                                if (!pttMsgPlayed) {
                                    pttMsgPlayed = shouldPlayPtt(msg);
                                }
                                noPtt = false;
                            }
                            if (msg.getType() == MessageType.PTT_CALL) {
                                pttCallsHandled = handlePttCall(msg);
                                noPtt = false;
                            }
                            this.chatView.onNewMessage(msg);
                        }
                        if (noPtt) {
                            this.chatView.notifyVoiceState(true);
                        } else if (pttCallsHandled && !pttMsgPlayed) {
                            this.chatView.notifyPttCall();
                        }
                    }
                    // Only delta updates are persisted at this point; metadata kinds are saved
                    // only through the user step, which runs only when users were included.
                    saveChatData();
                    break;
                default:
                    break;
            }
            // A full user list that names a different own id discards all known users before the
            // new list is merged.
            if (update.getUserUpdateKind() == CompletionLevel.FULL) {
                int yourUserId = update.getYourUserId();
                if (ownUserId != yourUserId) {
                    logger.debug("ChatController: Own user id changed from " + ownUserId + " to " + yourUserId);
                    ownUserId = update.getYourUserId();
                    this.users.clear();
                }
            }
            // Existing users are updated in place through updateFrom, and unknown ids are added as
            // new ChatUser objects; colors are then reassigned, the view gets the name-sorted list
            // and the state is saved.
            if (update.getUserUpdateKind() != CompletionLevel.NONE) {
                for (app.chat2.ChatUser user : (List<app.chat2.ChatUser>) update.getUsers()) {
                    if (this.users.containsKey(Integer.valueOf(user.getUserId()))) {
                        ((ChatUser) this.users.get(Integer.valueOf(user.getUserId()))).updateFrom(user);
                    } else {
                        this.users.put(Integer.valueOf(user.getUserId()), new ChatUser(user.getName(), user.getStatus(), user.getUserId()));
                    }
                }
                assignUserColors();
                this.chatView.notifyCollections(getSortedUsers());
                saveChatData();
            }
            // Channels that updateChannels reported as behind are requested off this thread; a
            // ChainedException there is only logged.
            if (channelUpgrades != null && !channelUpgrades.isEmpty()) {
                AsyncRunner.runAsync("requesting chat channel upgrades", new Runnable() {

                    @Override
                    public void run() {
                        try {
                            ChatController.this.chatService.requestChannelUpdates(channelUpgrades);
                        } catch (ChainedException e) {
                            ChatController.logger.error("Error while trying to update the chat-messages", e);
                        }
                    }
                });
            }
            // Starts one asynchronous READ_MESSAGE per channel whose own read marker changed, each
            // sending the own last-read id recorded in updateChannels.
            Iterator readIterator = missedLastReads.entrySet().iterator();
            while (readIterator.hasNext()) {
                final Map.Entry entry2 = (Map.Entry) readIterator.next();
                AsyncRunner.runAsync("Send missed last read messages", new Runnable() {

                    @Override
                    public void run() {
                        try {
                            ChatController.this.sendReadMessage((ChatChannel) entry2.getKey(), ((Integer) entry2.getValue()).intValue());
                        } catch (Exception e) {
                            ChatController.logger.error("ChatController: Unexpected exception while sending missed last read message", e);
                        }
                    }
                });
            }
        } else {
            logger.warn("Ignoring IndChatUpdate because NOVA_CHAT_ENABLED and PUSH_TO_TALK_ENABLED is not true!");
        }
    }

    /**
     * Adds the media message to the channel at once, then uploads the file, and posts the message
     * with a response timer only after the upload completes. Status codes set on failure: 627 for
     * a missing file or guid, a negative size, or a file that cannot be opened; 626 for upload or
     * post errors; 625 when the timer fires.
     */
    public void sendMediaMessage(ChatChannel channel, String displayText, Attachment attachment) {
        String content;
        File file = attachment.getFile();
        final long size = attachment.getSize();
        final String guid = attachment.getGuid();
        if (StringUtils.isNullOrEmpty(displayText)) {
            displayText = "";
        }
        // fields separated by "&#166;": guid, type, extension, size, text (and name for type 2)
        String content2 = guid + "&#166;" + attachment.getType() + "&#166;" + attachment.getUploadExtension() + "&#166;" + size + "&#166;" + displayText;
        // Example: guid g1, type 2, extension jpg, size 2048, text hi and name a.jpg give
        // g1&#166;2&#166;jpg&#166;2048&#166;hi&#166;a.jpg; other types leave out the last field.
        if (attachment.getType() == 2) {
            content = content2 + "&#166;" + attachment.getName();
        } else {
            content = content2;
        }
        // The correlation id returned here ties later status updates from the listener, a timer or
        // onChatError to this local message.
        final long correlationId = channel.addMessage(content, MessageType.MEDIA_MESSAGE);
        final List<ChatChannel> pendingList = new ArrayList<>();
        pendingList.add(channel);
        final String str = content;
        final ChatChannel chatChannel = channel;
        // The listener is built before the parameter checks, but it is used only if they pass.
        CancelableProgressListener fileUploadListener = new CancelableProgressListener() {

            private void onPostTimeout(long correlationId, ChatChannel channel) {
                ChatController.this.markUploadFailed(625, correlationId, channel);
            }

            // The cancel callback passed in is ignored.
            @Override
            public void setCancelCallback(Runnable cancelCallback) {
            }

            @Override
            public void onProgress(int progress) {
                ChatController.logger.debug("ChatAttachment: Upload Attachment " + progress + "% - GUID: " + guid);
            }

            @Override
            public void start() {
                ChatController.logger.debug("ChatAttachment: Start upload. GUID: " + guid);
                ChatController.this.chatView.notifyLocationChangedInternal(pendingList);
            }

            @Override
            public void onError(String message) {
                ChatController.logger.error("ChatAttachment: Upload failed '" + message + "' - GUID: " + guid);
                ChatController.this.markUploadFailed(626, correlationId, chatChannel);
            }

            @Override
            public void onComplete() {
                ChatController.logger.debug("ChatAttachment: Upload finished - GUID: " + guid + " - post message");
                ChatController chatController = ChatController.this;
                // The timer is stored in the shared pttTimeoutTask field, so a later
                // DELTA_MESSAGES update cancels it; if it fires first, the message gets status
                // 625.
                chatController.pttTimeoutTask = Timing2.runOnce(ChatController.this.settings.getResponseTimeout() * 1000, new Runnable() {
                    @Override
                    public void run() {
                        onPostTimeout(correlationId, chatChannel);
                    }
                }, false);
                try {
                    ChatController.this.chatService.sendCorrelatedChatAction(ChannelPermission.POST_MESSAGE, chatChannel.getId(), str, MessageType.MEDIA_MESSAGE, correlationId);
                } catch (ChainedException e) {
                    ChatController.logger.debug("ChatAttachment: Failed to post media message with GUID " + guid + " - " + e.getMessage());
                    if (ChatController.this.pttTimeoutTask != null) {
                        ChatController.this.pttTimeoutTask.cancel();
                    }
                    ChatController.this.markUploadFailed(626, correlationId, chatChannel);
                }
            }
        };
        // Checked after addMessage, so an invalid attachment still leaves a message in the
        // channel, marked with status 627.
        if (file == null || guid == null || size < 0) {
            logger.error("ChatAttachment: Failed to upload attachment. Invalid params FILE: " + file + ", GUID: " + guid + ", Size: " + size);
            markUploadFailed(627, correlationId, channel);
            return;
        }
        final FileInputStream fin;
        try {
            fin = new FileInputStream(attachment.getFile());
        } catch (FileNotFoundException e2) {
            logger.debug("ChatAttachment: Failed to get input stream for GUID " + guid);
            markUploadFailed(627, correlationId, channel);
            e2.printStackTrace();
            return;
        }
        logger.debug("ChatAttachment: Try to upload file with GUID " + guid + ", Size: " + size);
        try {
            // The open stream is handed to uploadFile; it is closed here only when that call
            // throws.
            this.chatView.uploadFile(fin, guid, fileUploadListener, ReportType.CHAT_ATTACHMENT);
        } catch (Exception e3) {
            logger.error("ChatAttachment: Unexpected error while uploading file with GUID " + guid);
            try {
                fin.close();
            } catch (Exception e4) {
            }
            markUploadFailed(626, correlationId, channel);
        }
    }

    /**
     * MESSAGE and PTT_MESSAGE are added to the channel locally and tracked by correlation id; any
     * other type is posted directly, with no local copy and no timer. A ChainedException from a
     * tracked send marks the message 626 and is rethrown.
     */
    public void sendMessage(final ChatChannel channel, final String text, final MessageType type) throws ChainedException {
        logger.debug("ChatController: Send chat action POST_MESSAGE. ChannelID: " + channel.getId() + ", Message: " + text + ", Type " + type);
        if (type == MessageType.MESSAGE || type == MessageType.PTT_MESSAGE) {
            final long correlationId = channel.addMessage(text, type);
            List<ChatChannel> pendingList = new ArrayList<>();
            pendingList.add(channel);
            this.chatView.notifyLocationChangedInternal(pendingList);
            try {
                if (channel.isTempAlertChannel()) {
                    // the first message of a temporary alert chat creates the channel on the server
                    String content = channel.getDisplayName() + "&#8226;" + channel.getIconId() + "&#8226;" + channel.isContinuingAlertChat() + "&#8226;" + channel.getColor() + "&#166;" + channel.getType().name() + "&#166;" + channel.getAlertProcessId() + "&#166;" + text;
                    logger.debug("ChatController: Send message to temporary alert chat - " + content);
                    this.chatService.sendCorrelatedChatAction(ChannelPermission.CREATE_CHANNEL, channel.getId(), content, type, correlationId);
                } else {
                    // The response timeout is configured in seconds; if it elapses before a
                    // DELTA_MESSAGES update cancels the timer, the message gets status 625.
                    this.pttTimeoutTask = Timing2.runOnce(this.settings.getResponseTimeout() * 1000, new Runnable() {
                        @Override
                        public void run() {
                            ChatController.this.markUploadFailed(625, correlationId, channel);
                        }
                    }, false);
                    this.chatService.sendCorrelatedChatAction(ChannelPermission.POST_MESSAGE, channel.getId(), text, type, correlationId);
                }
            } catch (ChainedException e) {
                // Only the non-temporary path started a timer, so only that path cancels it before
                // marking the failure.
                if (!channel.isTempAlertChannel() && this.pttTimeoutTask != null) {
                    this.pttTimeoutTask.cancel();
                }
                markUploadFailed(626, correlationId, channel);
                throw e;
            }
        } else {
            this.chatService.sendChatAction(ChannelPermission.POST_MESSAGE, channel.getId(), text, type);
        }
    }

    /**
     * Only messages in ERROR state are resent. The failed local copy is removed first, and
     * sendMediaMessage then creates a new message with a new correlation id from the display text;
     * if the removal fails, nothing is sent.
     */
    public void resendMediaMessage(ChatChannel channel, Message message, Attachment attachment) {
        if (message.getMessageState() != SendStatus.ERROR) {
            return;
        }
        logger.debug("ChatController: Resend media message. ChannelID: " + channel.getId() + ", Message: " + message.getContent());
        if (!channel.removeErrorMessage(message.getId())) {
            logger.error("ChatController: failed to remove temp message '" + message.getContent() + "'");
        } else {
            sendMediaMessage(channel, message.getDisplayText(null), attachment);
        }
    }

    /**
     * Works like resendMediaMessage for text: only ERROR messages of type MESSAGE qualify, and the
     * resend goes through sendMessage, whose ChainedException propagates.
     */
    public void resendMessage(ChatChannel channel, Message message) throws ChainedException {
        if (message.getMessageState() != SendStatus.ERROR || message.getType() != MessageType.MESSAGE) {
            return;
        }
        logger.debug("ChatController: Resend message. ChannelID: " + channel.getId() + ", Message: " + message.getContent());
        if (!channel.removeErrorMessage(message.getId())) {
            logger.error("ChatController: failed to remove temp message '" + message.getContent() + "'");
        } else {
            sendMessage(channel, message.getContent(), MessageType.MESSAGE);
        }
    }

    /**
     * Drops any local message that is not in SENT state and refreshes the view; nothing is
     * persisted here.
     */
    public void removeTempMessage(ChatChannel channel, Message message) {
        if (message.getMessageState() == SendStatus.SENT) {
            return;
        }
        channel.removeErrorMessage(message.getId());
        List<ChatChannel> changed = new ArrayList<>();
        changed.add(channel);
        this.chatView.notifyLocationChangedInternal(changed);
    }

    /**
     * Public entry to saveChatData, with the same no-provider and exception behavior.
     */
    public void persistChatData() {
        saveChatData();
    }

    /**
     * Removes the channel only if the map still holds a temporary alert channel under its id, so
     * an entry that is no longer temporary is kept. The save and the view reload happen only after
     * an actual removal.
     */
    public void removeTemporaryAlertChat(ChatChannel channel) {
        if (!channel.isTempAlertChannel()) {
            return;
        }
        synchronized (this.channels) {
            if (this.channels.containsKey(Integer.valueOf(channel.getId())) && ((ChatChannel) this.channels.get(Integer.valueOf(channel.getId()))).isTempAlertChannel()) {
                this.channels.remove(Integer.valueOf(channel.getId()));
            } else {
                return;
            }
        }
        saveChatData();
        this.chatView.reloadLogger(getVisibleChannels());
    }

    /**
     * Returns the channel whose alert process id equals groupId, or else creates a local alert
     * chat. Title, image and color come from the first active alert with that group id, else from
     * findAlarm, else from the first history item that was not self-triggered. With none of these,
     * the title is Unknown Alert, the image 10 and the color empty. The temp flag is true only for
     * the findAlarm source.
     */
    public ChatChannel getOrCreateAlertChat(String groupId) {
        ChatChannel chatChannel;
        boolean temp;
        synchronized (this.channels) {
            for (ChatChannel channel : (Collection<ChatChannel>) this.channels.values()) {
                if (channel.getAlertProcessId().equals(groupId)) {
                    return channel;
                }
            }
            Alert temp2 = null;
            Iterator iterator = this.chatView.getActiveAlerts().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Alert alert = (Alert) iterator.next();
                    if (alert.getGroupAlarmID() != null && alert.getGroupAlarmID().equals(groupId)) {
                        temp2 = alert;
                        break;
                    }
                } else {
                    break;
                }
            }
            String title = "";
            String color = "";
            int imageId = 10;
            if (temp2 == null) {
                Alarm alarm = this.chatView.findAlarm(groupId);
                if (alarm != null) {
                    title = alarm.getTitle();
                    imageId = alarm.getImageId();
                    color = alarm.getColor2();
                    temp = true;
                } else {
                    HistoryItem item = null;
                    Iterator historyIterator = this.chatView.getHistoryItems().iterator();
                    while (true) {
                        if (historyIterator.hasNext()) {
                            HistoryItem historyItem = (HistoryItem) historyIterator.next();
                            if (!historyItem.isSelfTriggered() && historyItem.getAnswered().getAlert().getGroupAlarmID().equals(groupId)) {
                                item = historyItem;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (item == null) {
                        temp = false;
                        title = "Unknown Alert";
                    } else {
                        title = item.getTitle();
                        imageId = item.getImageId();
                        color = item.getColor2();
                        temp = false;
                    }
                }
            } else {
                title = temp2.getTitle();
                imageId = temp2.getImageId();
                color = temp2.getColor2();
                temp = false;
            }
            logger.debug("ChatController: Create temporary alert chat for " + title + " - " + groupId);
            // The new channel is stored under its own id, which updateChannels later uses as oldId
            // when it swaps that id for the server id.
            ChatChannel channel2 = ChatChannel.createAlarmProcess(groupId, getUserById(ownUserId), title, temp, imageId, color);
            this.channels.put(Integer.valueOf(channel2.getId()), channel2);
            chatChannel = channel2;
        }
        return chatChannel;
    }

    /**
     * Groups, per voice-only channel, the incoming SENT PTT calls not yet read, but only when the
     * channel reports unanswered PTT calls. Channels with none are left out, and the scratch list
     * is copied into the map and cleared for each channel.
     */
    public Map getPttCallsToRead() {
        Map<ChatChannel, List<Message>> result = new HashMap<>();
        List<Message> pending = new ArrayList<>();
        for (ChatChannel channel : (Collection<ChatChannel>) this.channels.values()) {
            if (channel.isVoiceOnly()) {
                for (Message msg : (List<Message>) channel.getMessagesSorted()) {
                    if (msg.getMessageState() == SendStatus.SENT && msg.getType() == MessageType.PTT_CALL && !msg.isOwn() && channel.hasUnansweredPttCalls() && !channel.isReadUpTo(msg.getId())) {
                        pending.add(msg);
                    }
                }
                if (!pending.isEmpty()) {
                    result.put(channel, new ArrayList(pending));
                    pending.clear();
                }
            }
        }
        return result;
    }

    /**
     * Groups the unread incoming SENT messages per channel with PTT mode NONE, leaving out system
     * messages. Channels with nothing unread are omitted, so an empty map means nothing is
     * pending.
     */
    public Map getPendingMessages() {
        Map<ChatChannel, List<Message>> result = new HashMap<>();
        List<Message> pending = new ArrayList<>();
        for (ChatChannel channel : (Collection<ChatChannel>) this.channels.values()) {
            if (channel.getPttMode() == PttMode.NONE) {
                for (Message msg : (List<Message>) channel.getMessagesSorted()) {
                    if (msg.getMessageState() == SendStatus.SENT && msg.getType() != MessageType.SYSTEM_MESSAGE && !msg.isOwn() && !channel.isReadUpTo(msg.getId())) {
                        pending.add(msg);
                    }
                }
                if (!pending.isEmpty()) {
                    result.put(channel, new ArrayList(pending));
                    pending.clear();
                }
            }
        }
        return result;
    }

    /**
     * Scans a copy of the values, so map changes during the scan do not affect the iteration;
     * returns null when no channel has the id.
     */
    public ChatChannel getChannelById(int id) {
        ChatChannel channel = null;
        for (ChatChannel c : new ArrayList<>((Collection<ChatChannel>) this.channels.values())) {
            if (c.getId() == id) {
                channel = c;
            }
        }
        return channel;
    }

    /**
     * Returns only the channels with PTT mode NONE, in a new list the caller may change.
     */
    public List getVisibleChannels() {
        List visibleCh = new ArrayList();
        for (ChatChannel ch : (Collection<ChatChannel>) this.channels.values()) {
            if (ch.getPttMode() == PttMode.NONE) {
                visibleCh.add(ch);
            }
        }
        // newest activity first
        Collections.sort(visibleCh, new Comparator<ChatChannel>() {

            @Override
            public int compare(ChatChannel c1, ChatChannel c2) {
                return Long.compare(c2.getLastMessageTime(), c1.getLastMessageTime());
            }
        });
        return visibleCh;
    }

    /**
     * Id -2 maps to the fixed system user; any other id is found by scanning the users, giving
     * null when absent.
     */
    public ChatUser getUserById(int userId) {
        if (userId == -2) {
            return sysUser;
        }
        for (ChatUser user : (Collection<ChatUser>) this.users.values()) {
            if (user.getUserID() == userId) {
                return user;
            }
        }
        return null;
    }

    /**
     * Returns a new list of all users ordered by name with String.compareTo, so uppercase names
     * sort before lowercase ones.
     */
    public List getSortedUsers() {
        ArrayList<ChatUser> result = new ArrayList<>((Collection<ChatUser>) this.users.values());
        Collections.sort(result, new Comparator<ChatUser>() {

            @Override
            public int compare(ChatUser c1, ChatUser c2) {
                return c1.getName().compareTo(c2.getName());
            }
        });
        return result;
    }

    /**
     * Returns the voice-only channels in ascending id order; for example, ids 7, 2, 5 come back as
     * 2, 5, 7.
     */
    public List getActiveChannels() {
        List result = new ArrayList();
        for (ChatChannel ch : (Collection<ChatChannel>) this.channels.values()) {
            if (ch.isVoiceOnly()) {
                result.add(ch);
            }
        }
        Collections.sort(result, new Comparator<ChatChannel>() {

            @Override
            public int compare(ChatChannel c1, ChatChannel c2) {
                return c1.getId() - c2.getId();
            }
        });
        return result;
    }

    /**
     * Counts channels that have unread messages, not messages: two channels with three unread
     * messages each give 2.
     */
    public int countPendingMessages() {
        return getPendingMessages().size();
    }

    /**
     * Codes 430 and 431 give the matching message, by correlation id, the status carried after the
     * channel id. 430 also notifies the view and persists, while 431 only sets the status, and
     * other codes are just logged. Example: code 430 with 12&#166;3 sets status 3 in channel 12. A
     * split without exactly two parts returns early, and a non-numeric part makes parseInt throw
     * NumberFormatException to the caller.
     */
    public void onChatError(int code, String message, long correlationId) {
        logger.error("ChatController: Error " + code + " received! Message: " + message + " CorrelationID:" + correlationId);
        ChatChannel channel = null;
        // message format: "<channelId>&#166;<status>"
        switch (code) {
            case 430:
                String[] split = message.split("&#166;");
                if (split.length != 2) {
                    return;
                }
                int channelId = Integer.parseInt(split[0]);
                // The lookup runs inside synchronized(channels), the same lock held by
                // removeTemporaryAlertChat and getOrCreateAlertChat.
                synchronized (this.channels) {
                    Iterator iterator = this.channels.entrySet().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        Map.Entry<Integer, ChatChannel> entry = (Map.Entry) iterator.next();
                        if (entry.getKey().intValue() == channelId) {
                            channel = (ChatChannel) entry.getValue();
                            break;
                        }
                    }
                    if (channel != null) {
                        channel.setMessageStatus((int) correlationId, Integer.parseInt(split[1]));
                        List<ChatChannel> pendingList = new ArrayList<>();
                        pendingList.add(channel);
                        this.chatView.notifyLocationChangedInternal(pendingList);
                    } else {
                        return;
                    }
                }
                saveChatData();
                return;
            case 431:
                String[] split2 = message.split("&#166;");
                if (split2.length != 2) {
                    return;
                }
                int id = Integer.parseInt(split2[0]);
                synchronized (this.channels) {
                    if (this.channels.containsKey(Integer.valueOf(id))) {
                        channel = (ChatChannel) this.channels.get(Integer.valueOf(id));
                    }
                }
                if (channel != null) {
                    channel.setMessageStatus((int) correlationId, Integer.parseInt(split2[1]));
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The server action is sent before the local removal, and the local state is not persisted
     * here.
     */
    public void leaveChannel(ChatChannel channel) {
        logger.debug("ChatController: Send chat action LEAVE_CHANNEL. ChannelID: " + channel.getId());
        this.chatService.sendChatAction(ChannelPermission.LEAVE_CHANNEL, channel.getId(), "", null);
        if (this.channels.containsKey(Integer.valueOf(channel.getId()))) {
            this.channels.remove(Integer.valueOf(channel.getId()));
        }
    }

    /**
     * Acts only on a non-empty channel that is not fully read: it marks everything read, clears
     * the voice state and persists. Except for temporary alert chats, it then reports the id of
     * the last message in sorted order to the server.
     */
    public void markChannelRead(ChatChannel channel) {
        if (!channel.getMessagesSorted().isEmpty() && !channel.isRead()) {
            channel.markAllRead();
            Message msg = (Message) channel.getMessagesSorted().get(channel.getMessagesSorted().size() - 1);
            this.chatView.notifyVoiceState(false);
            saveChatData();
            if (!channel.isTempAlertChannel()) {
                sendReadMessage(channel, msg.getId());
            }
        }
    }

    /**
     * Snapshot written by saveChatData and read by loadChatData; the setters keep the map
     * references handed to them, not copies.
     */
    public static class ChatState {
        private int ownUserId;
        private Map<Integer, ChatChannel> chatChannels;
        private Map<Integer, ChatUser> chatUsers;

        public Map getChatChannels() {
            return this.chatChannels;
        }

        public Map getChatUsers() {
            return this.chatUsers;
        }

        public int getOwnUserId() {
            return this.ownUserId;
        }

        public void setChatChannels(Map chatChannels) {
            this.chatChannels = chatChannels;
        }

        public void setChatUsers(Map chatUsers) {
            this.chatUsers = chatUsers;
        }

        public void setOwnUserId(int ownUserId) {
            this.ownUserId = ownUserId;
        }
    }
}
