package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.xml.entities.ChannelState;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatAction;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelPTTMode;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelType;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatUpdate;
import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.IStoppableProgress;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.TriggerableAlertAttachment;

import app.chat2.ChannelType;
import app.chat2.ChatChannelUpdate;
import app.chat2.CompletionLevel;
import app.chat2.SyncLevel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatController
{
  private static final Logger log = LoggerFactory.getLogger(ChatController.class);
  /**
   * This static id is shared by all instances. It is set from persisted data and from FULL user
   * updates.
   */
  public static int OWN_USER_ID;
  /**
   * The id -2 matches the special case in getChatUser.
   */
  private static final ChatUser SYS_USER = new ChatUser("SysUser", "ONLINE", -2);
  private static final String CHANNELS_PERSISTANCE_ID = "chatChannels";
  /**
   * This separator is used for fields in payloads sent through sendChatAction and in error
   * messages parsed by handleChatError.
   */
  public static final String DELIMITER = "&#166;";
  public static final String ALERT_CHAT_DELIMITER = "&#8226;";
  private final Configuration config;
  private final BackgroundService service;
  private Map<Integer, ChatChannel> chatChannels;
  private Map<Integer, ChatUser> chatUsers;
  private final ICommunicationController com;
  private Timing.Task postMessageTimeoutTask;

  /**
   * This is the holder stored and read by PersistanceManager under CHANNELS_PERSISTANCE_ID.
   */
  public static class ChatDataObject
  {
    private Map<Integer, ChatChannel> chatChannels;
    private Map<Integer, ChatUser> chatUsers;
    private int ownUserId;

    public Map<Integer, ChatChannel> getChatChannels()
    {
      return chatChannels;
    }

    public void setChatChannels(Map<Integer, ChatChannel> chatChannels)
    {
      this.chatChannels = chatChannels;
    }

    public Map<Integer, ChatUser> getChatUsers()
    {
      return chatUsers;
    }

    public void setChatUsers(Map<Integer, ChatUser> chatUsers)
    {
      this.chatUsers = chatUsers;
    }

    public int getOwnUserId()
    {
      return ownUserId;
    }

    public void setOwnUserId(int ownUserId)
    {
      this.ownUserId = ownUserId;
    }
  }

  public ChatController(Configuration config, BackgroundService service, ICommunicationController com)
  {
    this.config = config;
    this.service = service;
    this.chatChannels = new HashMap<>();
    this.chatUsers = new HashMap<>();
    this.com = com;

    loadPersistedObjects();
  }

  private void loadPersistedObjects()
  {
    log.debug("ChatController: Load chat chat data");

    if (PersistanceManager.persistanceIsSupported() == false)
    {
      return;
    }

    // The JSON record is used only when no legacy binary file exists.
    if (PersistanceManager.binFileExists(CHANNELS_PERSISTANCE_ID) == false)
    {
      try
      {
        ChatDataObject co = PersistanceManager.readFromJson(CHANNELS_PERSISTANCE_ID, ChatDataObject.class);
        if (co != null)
        {
          this.chatChannels = co.getChatChannels();
          this.chatUsers = co.getChatUsers();
          ChatController.OWN_USER_ID = co.getOwnUserId();
        }
      }
      catch (Exception e)
      {
        log.error("Unexpected exception while reading chat objects from JSON! " + e.getMessage(), e);
      }
    }
    else
    {
      DataInputStream stream = null;
      try
      {
        // legacy binary format, converted to JSON after reading
        stream = PersistanceManager.openForRead(CHANNELS_PERSISTANCE_ID);
        // read Chat Users first
        int chatUserSize = stream.readInt();
        // Users must be read before channels, because each channel resolves its users against
        // chatUsers.
        for (int i = 0; i < chatUserSize; i++)
        {
          ChatUser user = new ChatUser();
          user.unpersist(stream);
          chatUsers.put(user.getUserID(), user);
        }

        // now chat channels
        int chatChannelsSize = stream.readInt();
        chatChannels = new HashMap<>();
        for (int i = 0; i < chatChannelsSize; i++)
        {
          ChatChannel channel = new ChatChannel();
          channel.unpersist(stream);
          channel.updateUsers(chatUsers);
          chatChannels.put(channel.getId(), channel);
        }
        ChatController.OWN_USER_ID = stream.readInt();
        stream.close();
        // The binary data just read is written back in the JSON format.
        savePersistedObjects();
      }
      catch (Exception e)
      {
        log.error("Unexpected exception while loading chat objects!", e);
      }
      finally
      {
        if (stream != null)
        {
          try
          {
            stream.close();
          }
          catch (Exception e)
          {
            log.error("Unexpected exception while closing chat objects stream!", e);
          }
        }
      }
    }
    // Colors are assigned for whatever data was loaded, including none.
    updateUsersColor();
  }

  /**
   * Syncs the chat objects to the persistence storage if supported.
   */
  private void savePersistedObjects()
  {
    log.debug("ChatController: Save chat data");
    try
    {
      if (PersistanceManager.persistanceIsSupported() == false)
      {
        return;
      }

      ChatDataObject cd = new ChatDataObject();
      cd.setChatChannels(chatChannels);
      cd.setChatUsers(chatUsers);
      cd.setOwnUserId(OWN_USER_ID);
      PersistanceManager.writeTosJson(CHANNELS_PERSISTANCE_ID, cd);
    }
    catch (Exception e)
    {
      log.error("Unexpected exception while persisting chat objects! " + e.getMessage(), e);
    }

  }

  /**
   * Processing an IndChatUpdate from the chatserver. This updates all internal chat objects. <br>
   * Depending of the update kind different steps have to be taken. <br>
   * Example: If we get a DELTA_MESSAGES we need to inform registered components about the new messages.
   *
   * @param upd the chat update received from the server
   */
  public void onChatUpdate(IndChatUpdate upd)
  {
    // Updates are processed if either chat or push-to-talk is enabled.
    if (config.isNovaChatEnabled() == false && config.isPushToTalkEnabled() == false)
    {
      log.warn("Ignoring IndChatUpdate because NOVA_CHAT_ENABLED and PUSH_TO_TALK_ENABLED is not true!");
      return;
    }

    log.debug("ChatController: Got IndChatUpdate ChannelUpdateKind: " + upd.getChannelUpdateKind() + ", UserUpdateKind: " + upd.getUserUpdateKind());

    List<ChatMessage> chatMessagesToReport = new ArrayList<>();
    Map<ChatChannel, Integer> markReadAtLast = new HashMap<>();
    // first update our internal chat state
    // Depending of the channel kind we update more or less fields locally
    // for DELTA_MESSAGE we update the last comments
    final List<ChannelState> requestUpdatesFor = checkAndUpdateChatChannelInformation(upd.getChannels(),
                                                                                          upd.getChannelUpdateKind(),
                                                                                          chatMessagesToReport,
                                                                                          markReadAtLast);

    // depending of the UpdateKind we need to inform the registered UI components
    switch (upd.getChannelUpdateKind())
    {
      case META_DATA:
        // update changed meta data. No need for notifications
        this.service.fireChatChannelsMetadataChanged(getChatChannels());
        this.service.firePttChannelsMetadataChanged(getPttChannels());
        break;

      case META_DATA_ALL_CHANNELS:
        // Remove deprecated chat channels
        List<Integer> toRemove = new ArrayList<>();

        for (java.util.Map.Entry<Integer, ChatChannel> chatChannelEntry : chatChannels.entrySet())
        {
          ChatChannel existingChatChannel = chatChannelEntry.getValue();
          // Temporary alert channels are local only, so the server list never contains them.
          if (existingChatChannel.isTempAlertChannel())
          {
            // Do not delete temporary channels!
            continue;
          }

          boolean isContained = false;
          for (ChatChannelUpdate chatChannelNet : (List<ChatChannelUpdate>) upd.getChannels())
          {
            if (chatChannelNet.getChannelId() == existingChatChannel.getId())
            {
              isContained = true;
              // Skip the rest of the inner loop.
              break;
            }
          }
          if (isContained == false)
          {
            // not contained in the upd list.
            // take the id out of the loop, because a remove while iterating would result in an exception.
            toRemove.add(existingChatChannel.getId());
          }
        }

        // loop list and remove deprecated chat channels
        for (int id : toRemove)
        {
          log.debug("ChatController: Remove deprecated chat with id " + id);
          this.chatChannels.remove(id);
        }

        this.service.fireChatChannelsMetadataChanged(getChatChannels());
        this.service.firePttChannelsMetadataChanged(getPttChannels());
        break;

      case DELTA_MESSAGES:
        // cancel post message timeout task because we got the chat update.
        if (postMessageTimeoutTask != null)
        {
          postMessageTimeoutTask.cancel();
        }

        // update changed metadata
        this.service.fireChatChannelsChanged(getChatChannels());
        this.service.firePttChannelsChanged(getPttChannels());

        // display new delta messages
        if (chatMessagesToReport.isEmpty() == false)
        {
          // default: Notify about other chat messages
          boolean notifyAboutSomeChatMessage = true;
          // default: do not notify about PTT Calls
          boolean notifyAboutSomePttCall = false;
          // default: do not notify about PTT Messages
          boolean notifyAboutSomePttMessage = false;

          for (ChatMessage m : chatMessagesToReport)
          {
            if (m.getType() == ChatMessageType.PTT_MESSAGE)
            {
              // do not notify about chat messages if PTT has been received
              notifyAboutSomeChatMessage = false;
              if (notifyAboutSomePttMessage == false)
              {
                // Once one PTT message returns true, later ones are not checked. A true result
                // also suppresses the PTT call notification below.
                notifyAboutSomePttMessage = checkAndPlayMessageForPTT(m);
              }
            }

            if (m.getType() == ChatMessageType.PTT_CALL)
            {
              // do not notify about chat messages if PTT Calls has been received
              notifyAboutSomeChatMessage = false;
              // Ensure that we inform the user about PTTCall messages only
              // if the call is not already contained in the current PTT channel!
              notifyAboutSomePttCall = (notifyPttCall(m) || notifyAboutSomePttCall);
            }

            // Always inform the GUI about the message.
            this.service.fireChatMessageChanged(m);
          }

          // Check if we have to notify about some chat messages
          if (notifyAboutSomeChatMessage)
          {
            // inform the GUI about unread (new) chat messages
            this.service.fireUnreadMessagesCountChanged(true);
          }
          else
          {
            // A PTT call is signalled only if no PTT message was handled in the same batch.
            if ((notifyAboutSomePttCall == true) && (notifyAboutSomePttMessage == false))
            {
              this.service.firePttCall();
            }
          }
        }

        // persist chat objects
        savePersistedObjects();
        // The metadata kinds do not persist here. Their changes are saved only when the user block
        // below runs or on a later save.
        break;
    }

    if (upd.getUserUpdateKind() == CompletionLevel.FULL)
    {
      int pRefOwnUserId = upd.getYourUserId();
      // A changed own id drops all cached users before the new list is applied.
      if (OWN_USER_ID != pRefOwnUserId)
      {
        log.debug("ChatController: Own user id changed from " + OWN_USER_ID + " to " + pRefOwnUserId);
        OWN_USER_ID = upd.getYourUserId();
        chatUsers.clear();
      }
    }

    // Update Chat User information
    if (upd.getUserUpdateKind() != CompletionLevel.NONE)
    {
      for (app.chat2.ChatUser user : (List<app.chat2.ChatUser>) upd.getUsers())
      {
        if (chatUsers.containsKey(user.getUserId()))
        {
          chatUsers.get(user.getUserId()).updateUser(user);
        }
        else
        {
          chatUsers.put(user.getUserId(), new ChatUser(user.getName(), user.getStatus(), user.getUserId()));
        }
      }
      // set colors
      updateUsersColor();
      // Update GUI
      this.service.fireChatUsersChanged(getChatUsers());

      // persist chat objects
      savePersistedObjects();
    }

    // request missing data from the server
    if ((requestUpdatesFor != null) && (requestUpdatesFor.isEmpty() == false))
    {
      Threading.executeAsync("requesting chat channel upgrades", new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            com.requestChatData(requestUpdatesFor);
          }
          catch (CommunicationException e)
          {
            log.error("Error while trying to update the chat-messages", e);
          }
        }
      });
    }

    // Mark last messages as read
    for (final java.util.Map.Entry<ChatChannel, Integer> mal : markReadAtLast.entrySet())
    {
      Threading.executeAsync("Send missed last read messages", new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            markMessagesAsRead(mal.getKey(), mal.getValue());
          }
          catch (Exception e)
          {
            log.error("ChatController: Unexpected exception while sending missed last read message", e);
          }
        }
      });
    }

  }

  /**
   * Processing the update kind, if there is a local chat type then processing it
   *
   * @param netChannels Networkchannels to process
   * @param channelUpdateKind Type of cahtchannel update
   * @param chatMessagesToReport the messages to report
   * @param markReadAtLast channels whose last read message of the own user has to be sent again
   * @return List of local chat channels which need an update from the server
   */
  private List<ChannelState> checkAndUpdateChatChannelInformation(List<ChatChannelUpdate> netChannels,
                                                                      SyncLevel channelUpdateKind,
                                                                      List<ChatMessage> chatMessagesToReport,
                                                                      Map<ChatChannel, Integer> markReadAtLast)
  {
    // 1. we update the internal cache - meta data, list of users and remove old channels
    List<ChannelState> requestUpdatesFor = new ArrayList<>();
    for (ChatChannelUpdate nChannel : netChannels)
    {
      // A negative last local message id is the server's removal signal. No event is fired here;
      // the switch in onChatUpdate reports the change.
      if (nChannel.getLatestMessageId() < 0)
      {
        // server asked us to remove this chat channel!
        this.chatChannels.remove(nChannel.getChannelId());
        continue;
      }

      ChatChannel lChannel = this.chatChannels.get(nChannel.getChannelId());
      boolean channelExistedLocally = false;

      if (lChannel == null)
      {
        // chat does not exist locally. Create a internal representation
        channelExistedLocally = true;
        lChannel = new ChatChannel();

        // check for temporary alert chat to do an id change
        if (nChannel.getChannelType() == ChannelType.ALARM_PROCESS)
        {
          // -1 marks "no temporary alert chat found"; the containsKey check below treats it as a
          // found flag.
          int alert_id_to_replace = -1;
          for (Map.Entry<Integer, ChatChannel> entry : chatChannels.entrySet())
          {
            ChatChannel cc = entry.getValue();
            if ((cc.getType() == ChatChannelType.ALARM_PROCESS) && (cc.getAlertProcessId().equals(nChannel.getAlarmProcessGuid())))
            {
              alert_id_to_replace = entry.getKey();
              break;
            }
          }
          if (chatChannels.containsKey(alert_id_to_replace))
          {
            log.debug("ChatController: Update local temporary alert chat - replace old id " + alert_id_to_replace + " with " + nChannel.getChannelId());
            lChannel = chatChannels.get(alert_id_to_replace);
            // Removing the old key is safe here because the loop above has already ended. The
            // channel is put back under its current id further down.
            chatChannels.remove(alert_id_to_replace);
            service.fireChatChannelIdChanged(alert_id_to_replace, nChannel.getChannelId());
          }
        }

        log.debug("ChatController: Channel with ID '" + nChannel.getChannelId() + "' does not exits locally - Create channel");
        // Starting from 0 makes the check below request the whole history of a new channel. For
        // example, if the server reports last id 12, the request asks for messages after 0.
        lChannel.setLastMessageId(0);
      }

      // only Update meta data if
      // - UpdateKind is META_DATA
      // - or UpdateKind is META_DATA_ALL_CHANNELS
      // - the local channel is new
      if ((channelExistedLocally) || (!channelExistedLocally && (channelUpdateKind == SyncLevel.META_DATA || channelUpdateKind == SyncLevel.META_DATA_ALL_CHANNELS)))
      {
        // Updating Metadata
        lChannel.updateMetadata(nChannel, config.getChatChannels());
      }

      // adding/remove users
      // if we add a user, we have to set a new read date marker. That we can only do after we get all newer chat comments
      AtomicBoolean setReadDateMarker = new AtomicBoolean(false);
      // Channel users are resolved against chatUsers as it stands before this update's own user
      // list is applied in onChatUpdate.
      lChannel.updateUsers(nChannel, chatUsers, setReadDateMarker);
      if (setReadDateMarker.get())
      {
        // the read marker of the own user has to be sent again
        markReadAtLast.put(lChannel, lChannel.getLastReadMessagePerUsers().get(OWN_USER_ID));
      }

      if (channelUpdateKind == SyncLevel.DELTA_MESSAGES)
      {
        // process delta messages only on a message update
        lChannel.addOrUpdateMessages(nChannel.getMessages(), chatMessagesToReport);
      }

      // This also stores channels that were new or taken over from a temporary alert chat above.
      this.chatChannels.put(lChannel.getId(), lChannel);

      // A local last id below the server's last id means messages are missing. They are fetched
      // asynchronously after the update has been applied.
      if (lChannel.getLastMessageId() < nChannel.getLatestMessageId())
      {
        // local channel is missing messages. Request update from server
        requestUpdatesFor.add(new ChannelState(lChannel.getId(), lChannel.getLastMessageId()));
      }
    }
    log.debug("ChatController: " + requestUpdatesFor.size() + " channels need to be updated");
    return requestUpdatesFor;
  }

  /**
   * Gets all chat channels except the PTT only channels
   *
   * @return list of cached chat channels
   */
  public List<ChatChannel> getChatChannels()
  {
    List<ChatChannel> channels = new ArrayList<>();
    for (ChatChannel channel : chatChannels.values())
    {
      if (channel.getPTTMode() != ChatChannelPTTMode.NONE)
      {
        continue;
      }
      channels.add(channel);
    }

    // sort by last message time descending
    Collections.sort(channels, new Comparator<ChatChannel>()
    {
      @Override
      public int compare(ChatChannel arg0, ChatChannel arg1)
      {
        return Long.compare(arg1.getLastMessageTimestamp(), arg0.getLastMessageTimestamp());
      }
    });

    return channels;
  }

  /**
   * Get the PTT only channels
   *
   * @return list of cached PTT channels
   */
  public List<ChatChannel> getPttChannels()
  {
    List<ChatChannel> channels = new ArrayList<>();
    for (ChatChannel channel : chatChannels.values())
    {
      if (channel.isVoiceOnlyChannel() == false)
      {
        continue;
      }
      channels.add(channel);
    }

    // sort by channel id ascending
    Collections.sort(channels, new Comparator<ChatChannel>()
    {
      @Override
      public int compare(ChatChannel o1, ChatChannel o2)
      {
        // This sorts by channel id ascending.
        return o1.getId() - o2.getId();
      }
    });

    return channels;
  }

  public ChatChannel getChatChannel(int channelId)
  {
    ChatChannel cc = null;

    // Iterates a copy of the values. The result is null if no channel has the id.
    ArrayList<ChatChannel> channellist = new ArrayList<ChatChannel>(chatChannels.values());

    for (ChatChannel channel : channellist)
    {
      if (channel.getId() == channelId)
      {
        cc = channel;
      }
    }

    return cc;
  }

  /**
   * There are 20 fixed colors, handed out in this order before random colors are used.
   */
  private List<String> kellysColors = Arrays.asList("#F3C300",
                                                    "#875692",
                                                    "#F38400",
                                                    "#A1CAF1",
                                                    "#BE0032",
                                                    "#C2B280",
                                                    "#848482",
                                                    "#008856",
                                                    "#E68FAC",
                                                    "#0067A5",
                                                    "#F99379",
                                                    "#604E97",
                                                    "#F6A600",
                                                    "#B3446C",
                                                    "#DCD300",
                                                    "#882D17",
                                                    "#8DB600",
                                                    "#654522",
                                                    "#E25822",
                                                    "#2B3D26");

  private void updateUsersColor()
  {
    try
    {
      // 1. create list of all user ids of all channels. This list contains only active users
      Set<Integer> activeUserIds = new HashSet<>();
      for (ChatChannel cc : chatChannels.values())
      {
        activeUserIds.addAll(cc.getLastReadMessagePerUsers().keySet());
      }

      // 2. remove color from inactive user
      for (ChatUser cu : chatUsers.values())
      {
        if (activeUserIds.contains(cu.getUserID()))
        {
          // user is contained in one or more active chat channel
          continue;
        }

        // Clearing the color of inactive users returns it to the pool used in step 3.
        cu.setColor("");
      }

      List<String> usedColors = new ArrayList<>();
      List<ChatUser> usersWithoutColor = new ArrayList<>();
      // 2. create list of used colors
      for (ChatUser cu : chatUsers.values())
      {
        String color = cu.getColor();
        if (StringUtilities.isNullOrEmpty(color))
        {
          usersWithoutColor.add(cu);
          continue;
        }
        usedColors.add(color);
      }

      // 3. remove all used colors from possible colors
      List<String> possibleColors = new ArrayList<>(kellysColors);
      // Colors already held by users are taken out of the palette, so palette colors are not
      // handed out twice.
      possibleColors.removeAll(usedColors);

      // 4. set colors for all users
      for (ChatUser cuWithoutColor : usersWithoutColor)
      {

        // The own user never gets a color.
        if (cuWithoutColor.isOwnUser())
        {
          continue;
        }

        if (possibleColors.size() != 0)
        {
          // Palette colors are handed out in list order before any random one.
          String color = possibleColors.remove(0);
          cuWithoutColor.setColor(color);
        }
        else
        {
          Random rnd = new Random();
          // This gives a value from 0 to 16777215, written as six hex digits; 255 becomes
          // "#0000ff". Random colors may repeat.
          int color = rnd.nextInt(0xffffff + 1);
          String hexString = String.format("#%06x", color);
          cuWithoutColor.setColor(hexString);
        }
      }
    }
    catch (Exception e)
    {
      log.error("ChatController: ¨Failed to set user colors " + e.getMessage(), e);
    }
  }

  public void handleChatError(int errorCode, String message, long correlationId)
  {
    log.error("ChatController: Error " + errorCode + " received! Message: " + message + " CorrelationID:" + correlationId);
    ChatChannel cc = null;

    switch (errorCode)
    {
      // The message is expected as "<channelId>DELIMITER<error code>". Both parts go through
      // Integer.parseInt, so non-numeric parts throw.
      case 430:
        String[] temp1 = message.split(DELIMITER);
        if (temp1.length != 2)
        {
          return;
        }

        int tmpID1 = Integer.parseInt(temp1[0]);

        synchronized (chatChannels)
        {
          if (chatChannels.containsKey(tmpID1) == true)
          {
            cc = chatChannels.get(tmpID1);
          }

          if (cc == null)
          {
            return;
          }

          cc.setTempMessageError((int) correlationId, Integer.parseInt(temp1[1]));

          List<ChatChannel> chans1 = new ArrayList<>();
          chans1.add(cc);
          this.service.fireChatChannelsChanged(chans1);
        }

        // persist chat objects
        savePersistedObjects();

        break;

      // Code 431 only marks the message. Unlike 430, it fires no event and does not persist.
      case 431:
        String[] temp2 = message.split(DELIMITER);
        if (temp2.length != 2)
        {
          return;
        }

        int tmpID2 = Integer.parseInt(temp2[0]);

        synchronized (chatChannels)
        {
          if (chatChannels.containsKey(tmpID2) == true)
          {
            cc = chatChannels.get(tmpID2);
          }
        }

        if (cc == null)
        {
          return;
        }

        cc.setTempMessageError((int) correlationId, Integer.parseInt(temp2[1]));

        break;

      default:
        break;
    }

  }

  private void handleLocalChatError(int err, long correlationId, ChatChannel channel)
  {
    channel.setTempMessageError((int) correlationId, err);

    List<ChatChannel> chans = new ArrayList<>();
    chans.add(channel);
    this.service.fireChatChannelsChanged(chans);

    // persist chat objects
    savePersistedObjects();
  }

  /**
   * Get the chat user for an user id
   *
   * @param userID id of the chat user
   * @return the chat user or null if unknown
   */
  public ChatUser getChatUser(int userID)
  {
    ChatUser toRet = null;

    // -2 always maps to SYS_USER without a lookup.
    if (userID == -2)
    {
      return SYS_USER;
    }
    else
    {
      for (ChatUser user : chatUsers.values())
      {
        if (user.getUserID() == userID)
        {
          toRet = user;
          break;
        }
      }
    }

    return toRet;
  }

  /**
   * Remove all internal chat channels and users and request an update from the chat server.
   *
   * @throws CommunicationException
   */
  public void clearAndRefreshChat() throws CommunicationException
  {
    log.debug("ChatController: Clear all chat data and send request");
    // Local data is cleared before the request, so the answer rebuilds everything.
    this.chatChannels.clear();
    this.chatUsers.clear();

    this.service.fireUnreadMessagesCountChanged(false);
    this.com.requestChatData(null);

    // persist chat objects
    savePersistedObjects();
  }

  /**
   * Gets a complete list of all cached chat users sorted by name.
   *
   * @return list of cached chat users
   */
  public List<ChatUser> getChatUsers()
  {
    ArrayList<ChatUser> ret = new ArrayList<>(chatUsers.values());

    Collections.sort(ret, new Comparator<ChatUser>()
    {

      @Override
      public int compare(ChatUser o1, ChatUser o2)
      {
        return o1.getName().compareTo(o2.getName());
      }
    });

    return ret;
  }

  public void markLastMessagesAsRead(ChatChannel chatChannel)
  {
    // only throw event if needed
    if (!chatChannel.getMessages().isEmpty() && !chatChannel.isLastMessageReadByOwnUser())
    {
      chatChannel.setLastMessageReadByOwnUser();
      // The last message in list order is reported as read.
      ChatMessage lastMessagesFromChannel = chatChannel.getMessages().get(chatChannel.getMessages().size() - 1);

      // inform the GUI about unread chat messages
      this.service.fireUnreadMessagesCountChanged(false);

      // persist chat objects
      savePersistedObjects();

      if (chatChannel.isTempAlertChannel() == true)
      {
        // Do not send read message for temporary alert chats!
        return;
      }

      markMessagesAsRead(chatChannel, lastMessagesFromChannel.getId());
    }
  }

  /**
   * Send last read chat message to the server.
   *
   * @param chatChannel the channel containing the comment we want to marks as read
   * @param lastMessageId the comment we want mark as read
   */
  private void markMessagesAsRead(final ChatChannel chatChannel, int lastMessageId)
  {
    try
    {
      log.debug("ChatController: Send chat action READ_MESSAGE. CannelID: " + chatChannel.getId() + ", MsgID: " + lastMessageId);
      // Send last message read
      com.sendChatAction(ChatAction.READ_MESSAGE, chatChannel.getId(), "" + lastMessageId, null);
    }
    catch (CommunicationException e)
    {
      log.error("ChatController: Unexpected exception while sending chat action 'READ_MESSAGE' to server!", e);
      e.printStackTrace();
    }
  }

  /**
   * Get the number of chat channels with unread chat messages
   *
   * @return count of channels with unread chat messages (only Text messages!)
   */
  public int getUnreadChatMessageCount()
  {
    // This counts channels with unread text messages, not single messages.
    return getAllUnreadMessages().size();
  }

  /**
   * Get all local unread chat messages per channel. PTT channels are skipped.
   *
   * @return map of channel to its unread messages
   */

  public Map<ChatChannel, List<ChatMessage>> getAllUnreadMessages()
  {
    Map<ChatChannel, List<ChatMessage>> chatToMsgs = new HashMap<>();
    List<ChatMessage> unreadByOwnUser = new ArrayList<>();

    for (ChatChannel channel : chatChannels.values())
    {
      if (channel.getPTTMode() != ChatChannelPTTMode.NONE)
      {
        continue;
      }

      // loop messages ASC
      for (ChatMessage chatMessage : channel.getMessages())
      {
        // check unread: only sent messages of other users which are not read by the own user
        if (chatMessage.getMessageState() == ChatMessageState.SENT &&
            chatMessage.getType() != ChatMessageType.SYSTEM_MESSAGE)
        {
          if (chatMessage.isOwnMessage())
            continue;

          if (channel.isMessageReadByOwnUser(chatMessage.getId()) == false)
          {
            unreadByOwnUser.add(chatMessage);
          }
        }
      }// end foreach message

      // persist one channel information at once
      if (unreadByOwnUser.isEmpty() == false)
      {
        // A copy is required because the working list is cleared and reused for the next channel.
        List<ChatMessage> copy = new ArrayList<>(unreadByOwnUser);

        chatToMsgs.put(channel, copy);
        unreadByOwnUser.clear();
      }
    }
    return chatToMsgs;
  }

  /**
   * Gets all unread PTT calls of the PTT only channels.
   *
   * @return map of channel to its unread PTT calls
   */
  public Map<ChatChannel, List<ChatMessage>> getAllPttCalls()
  {
    Map<ChatChannel, List<ChatMessage>> chatToMsgs = new HashMap<>();
    List<ChatMessage> unreadByOwnUser = new ArrayList<>();

    for (ChatChannel channel : chatChannels.values())
    {
      if (channel.isVoiceOnlyChannel() == false)
      {
        continue;
      }

      // loop messages ASC
      for (ChatMessage chatMessage : channel.getMessages())
      {
        // check unread: only sent PTT calls of other users which are not read by the own user
        if (chatMessage.getMessageState() == ChatMessageState.SENT &&
            chatMessage.getType() == ChatMessageType.PTT_CALL)
        {
          if (chatMessage.isOwnMessage())
          {
            continue;
          }

          // Calls count only while the channel reports unanswered calls.
          if (channel.hasUnAnsweredPttCalls() == true)
          {
            if (channel.isMessageReadByOwnUser(chatMessage.getId()) == false)
            {
              unreadByOwnUser.add(chatMessage);
            }
          }
        }
      }// end foreach message

      // persist one channel information at once
      if (unreadByOwnUser.isEmpty() == false)
      {
        List<ChatMessage> copy = new ArrayList<>(unreadByOwnUser);

        chatToMsgs.put(channel, copy);
        unreadByOwnUser.clear();
      }
    }
    return chatToMsgs;
  }

  public void removeMembers(ChatChannel chatChannel, ArrayList<ChatUser> removeUsers)
  {
  }

  /**
   * Send mute channel action to the chat server.
   *
   * @param channel the chat channel we want to mute
   * @param date the until when the channel should be muted (null will unmute the channel)
   * @throws CommunicationException
   */
  public void muteChannel(ChatChannel channel, Date date) throws CommunicationException
  {
    // The mute end is sent as epoch milliseconds, and an empty string unmutes.
    com.sendChatAction(ChatAction.MUTE_CHANNEL, channel.getId(), date != null ? "" + date.getTime() : "", null);
  }

  /**
   * Send InviteUserToChannel action to the chat server.
   *
   * @param channel the chat channel we want to add users to
   * @param userIDs the chatUsers we want to add to the chat channel
   * @throws CommunicationException
   */
  public void inviteUsersToChannel(ChatChannel channel, List<ChatUser> userIDs) throws CommunicationException
  {
    if (userIDs.isEmpty())
    {
      return;
    }

    log.debug("ChatController: Send chat action INVITE_USER_TO_CHANNEL. ChannelID: " + channel.getId());
    StringBuilder uIDbs = new StringBuilder();

    for (ChatUser cUser : userIDs)
    {
      // Every id is followed by the separator, including the last one. Ids 3 and 7 give "3¦7¦".
      uIDbs.append(cUser.getUserID()).append("\u00a6");
    }

    com.sendChatAction(ChatAction.INVITE_USER_TO_CHANNEL, channel.getId(), uIDbs.toString(), null);
  }

  /**
   * Send LeaveChannel action to the chat server and remove the channel locally.
   *
   * @param channel the chat channel we want to leave
   * @throws CommunicationException
   */
  public void leaveChannel(ChatChannel channel) throws CommunicationException
  {
    log.debug("ChatController: Send chat action LEAVE_CHANNEL. ChannelID: " + channel.getId());
    // The channel is removed locally only after the send succeeded. If the send throws, the
    // channel stays.
    com.sendChatAction(ChatAction.LEAVE_CHANNEL, channel.getId(), "", null);
    if (chatChannels.containsKey(channel.getId()))
    {
      this.chatChannels.remove(channel.getId());
      return;
    }
  }

  public void renameChat(ChatChannel channel, String newName)
  {

  }

  /**
   * Send CreateChannel action to the chat server. This will create a new chat chanel.
   *
   * @param chatName the name of the new chat channel
   * @throws CommunicationException
   */
  public void createChannel(String chatName) throws CommunicationException
  {
    log.debug("ChatController: Send chat action CREATE_CHANNEL. Name: " + chatName);
    // -1 is sent as channel id because the channel does not exist yet.
    com.sendChatAction(ChatAction.CREATE_CHANNEL, -1, chatName, null);
  }

  /**
   * Removes a not sent temporary message from the internal cache and informs the GUI.
   *
   * @param channel the channel where the temporary message is located
   * @param chatMessage the chat message we want to remove
   */
  public void removeTempMessage(ChatChannel channel, ChatMessage chatMessage)
  {
    // Messages already sent are never removed here.
    if (chatMessage.getMessageState() == ChatMessageState.SENT)
    {
      return;
    }

    channel.removeTempMessage(chatMessage.getId());
    // inform the GUI about the changed channel
    List<ChatChannel> chans = new ArrayList<>();
    chans.add(channel);
    this.service.fireChatChannelsChanged(chans);
  }

  /**
   * Removes a failed text message from the internal cache and posts it again.
   *
   * @param channel the chat channel we want to resend the message
   * @param chatMessage the chat message we want to resend
   * @throws CommunicationException
   */
  public void reSendMessage(ChatChannel channel, ChatMessage chatMessage) throws CommunicationException
  {
    if (chatMessage.getMessageState() != ChatMessageState.ERROR || chatMessage.getType() != ChatMessageType.MESSAGE)
    {
      return;
    }
    log.debug("ChatController: Resend message. ChannelID: " + channel.getId() + ", Message: " + chatMessage.getContent());
    // The old temp message must be removed before reposting. postMessage then adds a new one with
    // a new correlation id.
    if (channel.removeTempMessage(chatMessage.getId()) == false)
    {
      log.error("ChatController: failed to remove temp message '" + chatMessage.getContent() + "'");
      return;
    }
    postMessage(channel, chatMessage.getContent(), ChatMessageType.MESSAGE);
  }

  public void reSendMediaMessage(final ChatChannel channel, ChatMessage chatMessage, TriggerableAlertAttachment attachment)
  {
    if (chatMessage.getMessageState() != ChatMessageState.ERROR)
    {
      return;
    }
    log.debug("ChatController: Resend media message. ChannelID: " + channel.getId() + ", Message: " + chatMessage.getContent());
    if (channel.removeTempMessage(chatMessage.getId()) == false)
    {
      log.error("ChatController: failed to remove temp message '" + chatMessage.getContent() + "'");
      return;
    }
    // The display text of the failed message is reposted, and the attachment is uploaded again.
    postMediaMessage(channel, chatMessage.getDisplayMessage(null), attachment);

  }

  public void postMediaMessage(final ChatChannel channel, String message, final TriggerableAlertAttachment attachment)
  {
    File f = attachment.getFile();
    long fileSize = attachment.getFileSize();
    final String guid = attachment.getGuid();
    final long correlationId;

    String displayMessage = message;
    if (StringUtilities.isNullOrEmpty(displayMessage))
    {
      displayMessage = "";
    }

    // Payload fields joined by DELIMITER are: guid, view type, raw extension, size and text. An
    // empty text leaves a trailing DELIMITER.
    final String cMsg = guid + DELIMITER + attachment.getViewType() + DELIMITER + attachment.getRawFileExtension() + DELIMITER + fileSize + DELIMITER
                        + displayMessage;

    final String finalMsg;
    // View type 2 appends the additional file info as a sixth field.
    if (attachment.getViewType() == 2)
    {
      finalMsg = cMsg + DELIMITER + attachment.getAdditionalFileInfo();
    }
    else
    {
      finalMsg = cMsg;
    }

    // The temp message is added before any check, so every failure path below has a correlation id
    // to mark with an error.
    correlationId = channel.addTmpMessage(finalMsg, ChatMessageType.MEDIA_MESSAGE);

    final List<ChatChannel> channels = new ArrayList<>();
    channels.add(channel);

    IStoppableProgress progress = new IStoppableProgress()
    {

      @Override
      public void start()
      {
        log.debug("ChatAttachment: Start upload. GUID: " + guid);
        // The changed channel is fired when the upload starts, which shows the temp message.
        service.fireChatChannelsChanged(channels);
      }

      @Override
      public void setProgress(int percent)
      {
        log.debug("ChatAttachment: Upload Attachment " + percent + "% - GUID: " + guid);
      }

      @Override
      public void setFinished()
      {
        log.debug("ChatAttachment: Upload finished - GUID: " + guid + " - post message");

        // The timeout is armed only after the upload has finished, so upload time does not count.
        // A response timeout of 30 gives 30000 ms.
        postMessageTimeoutTask = Timing.createOnetimeTask(config.getResponseTimeout() * 1000, () ->
        {
          // 625 is the local code used when no answer arrives within the timeout.
          handleLocalChatError(625, correlationId, channel);
        }, false);

        try
        {
          com.sendChatAction(ChatAction.POST_MESSAGE, channel.getId(), finalMsg, ChatMessageType.MEDIA_MESSAGE, correlationId);
        }
        catch (CommunicationException e)
        {
          log.debug("ChatAttachment: Failed to post media message with GUID " + guid + " - " + e.getMessage());
          if (postMessageTimeoutTask != null)
          {
            postMessageTimeoutTask.cancel();
          }

          // 626 is the local code for a failed send or upload. The timeout task is cancelled first
          // so it cannot mark the message again.
          handleLocalChatError(626, correlationId, channel);
        }

      }

      @Override
      public void failed(String reason)
      {
        log.error("ChatAttachment: Upload failed '" + reason + "' - GUID: " + guid);
        handleLocalChatError(626, correlationId, channel);
      }

      @Override
      public void registerCancelListener(Runnable r)
      {

      }
    };

    // 627 is used when the file is missing or cannot be opened. A size of 0 is still accepted.
    if ((f != null) && (guid != null) && (fileSize >= 0))
    {
      FileInputStream in = null;

      try
      {
        in = new FileInputStream(attachment.getFile());
      }
      catch (FileNotFoundException e)
      {
        log.debug("ChatAttachment: Failed to get input stream for GUID " + guid);
        handleLocalChatError(627, correlationId, channel);
        e.printStackTrace();
        return;
      }

      log.debug("ChatAttachment: Try to upload file with GUID " + guid + ", Size: " + fileSize);

      try
      {
        service.uploadFileBulk(in, guid, progress, AttachmentType.CHAT_ATTACHMENT);
      }
      catch (Exception e)
      {
        log.error("ChatAttachment: Unexpected error while uploading file with GUID " + guid);
        try
        {
          in.close();
        }
        catch (Exception e2)
        {
        }
        handleLocalChatError(626, correlationId, channel);
      }
    }
    else
    {
      log.error("ChatAttachment: Failed to upload attachment. Invalid params FILE: " + f + ", GUID: " + guid + ", Size: " + fileSize);
      handleLocalChatError(627, correlationId, channel);
    }
  }

  /**
   * Send PostMessage action to the chat server. Text and PTT messages are added as temporary message first. <br>
   * For temporary alert chats this method will send a CREATE_CHANNEL with the alert chat information and the given text as first message. ( See
   * {@link ChatController#getAlertChat(String)} )
   *
   * @param channel the chat channel we want to add message
   * @param message the message we want to send
   * @param msgType the comment type
   * @throws CommunicationException
   */
  public void postMessage(final ChatChannel channel, String message, ChatMessageType msgType) throws CommunicationException
  {
    log.debug("ChatController: Send chat action POST_MESSAGE. ChannelID: " + channel.getId() + ", Message: " + message + ", Type " + msgType);

    if (msgType == ChatMessageType.MESSAGE || msgType == ChatMessageType.PTT_MESSAGE)
    {
      // Text and PTT messages appear as temp messages at once. The returned id is the correlation
      // id used for error matching.
      long tempID = channel.addTmpMessage(message, msgType);

      // inform the GUI about the changed channel
      List<ChatChannel> chans = new ArrayList<>();
      chans.add(channel);
      this.service.fireChatChannelsChanged(chans);

      try
      {
        int id = channel.getId();

        if (channel.isTempAlertChannel())
        {
          // Temporary alert chats are created on the server together with their first message. The
          // payload is name, icon id, continuing flag and color joined by ALERT_CHAT_DELIMITER,
          // then type, alert process id and the text joined by DELIMITER.
          String alertchatmessage = channel.getName() + ALERT_CHAT_DELIMITER + channel.getIconID() + ALERT_CHAT_DELIMITER + channel.isContinuingAlertChat() +
                                    ALERT_CHAT_DELIMITER + channel.getColor() + DELIMITER + channel.getType().name() + DELIMITER + channel.getAlertProcessId() + DELIMITER +
                                    message;

          log.debug("ChatController: Send message to temporary alert chat - " + alertchatmessage);
          // No timeout task is armed for the creation of a temporary alert chat.
          com.sendChatAction(ChatAction.CREATE_CHANNEL, channel.getId(), alertchatmessage, msgType, tempID);
        }
        else
        {
          // The task is armed before sending, so an immediate answer finds it and can cancel it.
          postMessageTimeoutTask = Timing.createOnetimeTask(config.getResponseTimeout() * 1000, new Runnable()
          {
            @Override
            public void run()
            {
              handleLocalChatError(625, tempID, channel);
            }
          }, false);

          com.sendChatAction(ChatAction.POST_MESSAGE, id, message, msgType, tempID);
        }
      }
      catch (CommunicationException e)
      {
        if (!channel.isTempAlertChannel() && postMessageTimeoutTask != null)
        {
          postMessageTimeoutTask.cancel();
        }
        // The temp message is marked as failed before the exception is rethrown to the caller.
        handleLocalChatError(626, tempID, channel);
        throw e;
      }
    }
    else
    {
      // Other message types are sent without a temp message, a timeout or an error marking.
      com.sendChatAction(ChatAction.POST_MESSAGE, channel.getId(), message, msgType);
    }

  }

  public ChatChannel getAlertChat(String alertID)
  {
    synchronized (chatChannels)
    {
      // An existing channel for the alert id is returned first, whether or not it is temporary.
      for (ChatChannel cc : chatChannels.values())
      {
        if (cc.getAlertProcessId().equals(alertID))
        {
          return cc;
        }
      }

      // Title, image and color are taken from the pending alert, the continuing alert or the history item (in this order)
      String title = "Unknown Alert";
      int imageid = 10;
      String color = "";
      boolean isContinuingAlert = false;

      IncommingAlert ia = null;
      for (IncommingAlert pa : service.getPendingAlerts())
      {
        if (pa.getGroupAlarmID() != null && pa.getGroupAlarmID().equals(alertID))
        {
          ia = pa;
          break;
        }

      }
      if (ia != null)
      {
        title = ia.getSubject();
        imageid = ia.getImageID();
        color = ia.getColor();

      }
      else
      {
        ContinuingAlert ca = service.getContinuingAlert(alertID);
        if (ca == null)
        {
          HistoryItem hiToOpen = null;
          for (HistoryItem hi : service.getHistoryItems())
          {
            // Self-triggered history items are skipped.
            if (hi.isSelfTriggered())
            {
              continue;
            }

            if (hi.getAnsweredAlert().getAlert().getGroupAlarmID().equals(alertID))
            {
              hiToOpen = hi;
              break;
            }
          }

          if (hiToOpen != null)
          {
            title = hiToOpen.getTitle();
            imageid = hiToOpen.getIcon();
            color = hiToOpen.getColor();

          }
        }
        else
        {
          // Only a continuing alert sets the continuing flag.
          isContinuingAlert = true;
          title = ca.getSubject();
          imageid = ca.getImageID();
          color = ca.getAlarmColor();

        }
      }

      log.debug("ChatController: Create temporary alert chat for " + title + " - " + alertID);
      ChatChannel temp = ChatChannel.createTempAlertChannel(alertID, getChatUser(OWN_USER_ID), title, isContinuingAlert, imageid, color);

      // The new channel is not persisted here; the next save stores it.
      chatChannels.put(temp.getId(), temp);

      return temp;
    }
  }

  public void shutdown()
  {
    savePersistedObjects();
  }

  public void deleteTempChat(ChatChannel channel)
  {
    if (channel.isTempAlertChannel() == false)
    {
      return;
    }
    synchronized (chatChannels)
    {
      if (chatChannels.containsKey(channel.getId()) == false)
      {
        return;
      }
      // The stored channel must also be temporary, not just the one passed in.
      if (chatChannels.get(channel.getId()).isTempAlertChannel() == false)
      {
        return;
      }

      this.chatChannels.remove(channel.getId());
    }
    savePersistedObjects();
    this.service.fireChatChannelsMetadataChanged(this.getChatChannels());
  }

  /**
   * Notify the service about new PTT messages of the current PTT channel which are not too old.
   * 
   * @param m The new message
   * @return true if the message was handled or there is no current PTT channel, false otherwise.
   */
  private boolean checkAndPlayMessageForPTT(final ChatMessage m)
  {
    if (m.getType() != ChatMessageType.PTT_MESSAGE)
    {
      return false;
    }

    // The own PTT messages are never auto-played.
    if (m.getOriginator() == ChatController.OWN_USER_ID)
    {
      // PTT message from self. Ignore
      return false;
    }

    final ChatChannel ptt = this.service.getCurrentPTTChannel();
    if (ptt == null)
    {
      // no current ptt channel
      return true;
    }

    boolean isInChannel = false;

    // Delta messages were merged into their channels before this is called, so a message of the
    // current PTT channel is found here by its id.
    for (ChatMessage msgInPttChannel : ptt.getMessages())
    {
      if (msgInPttChannel.getId() == m.getId())
      {
        isInChannel = true;
        break;
      }
    }

    long msgTime = m.getTime().getTime();
    long nowTime = System.currentTimeMillis();
    long diffTime = nowTime - msgTime;
    // The config value is in seconds, and zero or negative falls back to one second. For example,
    // with 5 a message 7000 ms old is not played.
    int timeout = this.config.getPttMissedMsgTimeout() * 1000;
    if (timeout <= 0)
    {
      timeout = 1000;
    }

    log.debug("PTTMessage: Message received. ID: " + m.getId() + ", MsgTime: " + msgTime + ", TimeAgo: " + diffTime + ", Timeout: " + timeout);
    if (isInChannel == false || diffTime > timeout)
    {
      log.debug("PTTMessage: Do not play ptt msg with ID '" + m.getId() + "' - Msg is too old");
      return false;
    }

    // notify the service about the PTT to auto play it!
    Threading.executeAsync("Play PTT", new Runnable()
    {
      @Override
      public void run()
      {
        ChatController.this.service.chatPushToTalkMessageReceived(m, ptt.getId());
      }
    });

    return true;
  }

  /**
   * Checks if we should inform the user about a new PTT call. Returns false if the call is already contained in the current PTT channel!
   * 
   * @param pttCall The message
   * @return true if the user should be informed, otherwise false
   */
  private boolean notifyPttCall(ChatMessage pttCall)
  {
    if (pttCall.getType() != ChatMessageType.PTT_CALL)
    {
      return false;
    }

    if (pttCall.getOriginator() == ChatController.OWN_USER_ID)
    {
      // PTT message from self. Ignore
      return false;
    }

    final ChatChannel ptt = this.service.getCurrentPTTChannel();
    if (ptt == null)
    {
      // no current ptt channel
      return true;
    }

    boolean isInChannel = false;

    for (ChatMessage msgInPttChannel : ptt.getMessages())
    {
      if (msgInPttChannel.getId() == pttCall.getId())
      {
        // the call was received already. Mark the channel as read by the own user
        ptt.setLastMessageReadByOwnUser();

        isInChannel = true;
        break;
      }
    }

    return (isInChannel == false);
  }

  /**
   * Gets a list of all messages which are in the given cached channels but not in the provided old list.
   *
   * @param oldMessages target old messages list
   * @param newChannels list of channels which may contain new messages
   * @return list of new messages not contained in the old messages object
   */
  private List<ChatMessage> getDeltaMessages(List<ChatMessage> oldMessages, Map<Integer, ChatChannel> newChannels)
  {
    List<ChatMessage> deltaMsgs = new ArrayList<>();
    // collect all messages in the same list
    for (ChatChannel cc : newChannels.values())
    {
      deltaMsgs.addAll(cc.getMessages());
    }
    // remove all old messages from this list
    deltaMsgs.removeAll(oldMessages);
    return deltaMsgs;
  }
}
