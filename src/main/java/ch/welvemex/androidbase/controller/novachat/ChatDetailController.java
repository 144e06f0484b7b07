/*
 * Drives a single chat screen: it loads one channel, keeps it current as the service reports
 * changes, and sends, resends and downloads messages and attachments for it. The channel is chosen
 * by chatGuid when that is non-empty, otherwise by channelId, and is held in the channel field
 * that the send and mark-as-read tasks read. Most work runs in AsyncRunner tasks, so the channel
 * field is null until the load task started by onAttached has finished. Failures of send and
 * resend operations are logged and not reported to the view.
 */
package ch.welvemex.androidbase.controller.novachat;

import ch.welvemex.androidbase.controller.BackgroundServiceController;

import transfer.TransferManager;

import app.alert3.Attachment;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.ChatMessage;

import app.chat2.MessageType;

import java.util.List;

import presentation.ChatDetailView;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Asserts;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ProgressListener;
import app.diagnostics.ReportType;
import app.diagnostics.StringUtils;

import connection.ChainedException;
import connection.FileTransferManager;

public class ChatDetailController extends BackgroundServiceController implements TransferManager
{

	private final static Logger2	log		= LoggerFactory2.getLogger(ChatDetailController.class);

	private final ChatDetailView	view;

	private ChatChannel				channel;

	/**
	 * The ID of the channel that needs to be displayed first.
	 */
	private int						channelId;

	/**
	 * When non-empty, onAttached loads an alert chat by this value instead of using channelId.
	 */
	private final String			chatGuid;

	public ChatDetailController(ChatDetailView view, int channelId, String chatGuid){
		this.view = view;
		this.channelId = channelId;
		this.chatGuid = chatGuid;
	}

	@Override
	public void downloadAttachment(final String guid, final Runnable onFailure){
		// Progress is only logged. onFailure runs on the background thread, when fetchAttachment
		// throws ChainedException and when the listener reports a failed download.
		AsyncRunner.runAsync("Download attachment", new Runnable() {

			@Override
			public void run(){
				try{
					ChatDetailController.this.service.downloadFile(guid, new ProgressListener() {

						@Override
						public void onError(String message){
							log.error("ChatAttachment: Download failed " + message + " - GUID: " + guid);
							onFailure.run();
						}

						@Override
						public void onComplete(){
							log.debug("ChatAttachment: Download finished - GUID: " + guid);
						}

						@Override
						public void onProgress(int progress){
							log.debug("ChatAttachment: Download Attachment " + progress + "% - GUID: " + guid);
						}

						@Override
						public void start(){
							log.debug("ChatAttachment: Start download. GUID: " + guid);
						}
					}, ReportType.CHAT_ATTACHMENT);
				}
				catch(ChainedException e){
					e.printStackTrace();
					onFailure.run();
				}
			}
		});

	}

	/**
	 * Only registers the listener with the service for this GUID, on the calling thread.
	 */
	@Override
	public void download(String guid, ProgressListener listener){
		this.service.registerFileListener(guid, listener);
	}

	@Override
	public FileTransferManager.CacheState getInfo(String guid){
		return this.service.getFileState(guid);
	}

	/**
	 * Looks up the chat user for the given id; returns null when no service is attached yet.
	 */
	public ChatUser getMessage(int messageID){
		if(this.service != null) return this.service.getChatUser(messageID);
		return null;
	}

	/**
	 * Requires an attached service; asks it for the ALARM_ATTACHMENT permission.
	 */
	public boolean isAlarmAttachmentAllowed(){
		return this.service.hasPermission(ReportType.ALARM_ATTACHMENT);
	}

	/**
	 * Refetches the channel by the current channelId on every content change and passes it to the
	 * view with false, whereas the first load in onAttached passes true.
	 */
	@Override
	public void onChatChannelsContentChanged(List chatChannels){
		log.debug("ChatDetailController: channel content changed");
		this.channel = this.service.getChatChannel(this.channelId);
		Asserts.assertTrue(this.channel != null, "ChatChannel " + this.channelId + " does not exists!");
		this.view.onChatLoaded(this.channel, false);
	}

	public void markAsRead(){
		AsyncRunner.runAsync("mark chat message as read", new Runnable() {

			@Override
			public void run(){
				// Uses the channel last set by onAttached or onChatChannelsContentChanged.
				ChatDetailController.this.service.markLastMessagesAsRead(ChatDetailController.this.channel);
			}
		});
	}

	@Override
	public void onUnreadMessagesChanged(boolean unreadMessages){
		log.debug("ChatDetailController: Messages changed");
	}

	/**
	 * Follows an id change only for the channel shown. Example: with channelId 7, a change from 7
	 * to 12 makes it 12, while a change from 3 to 9 is ignored.
	 */
	@Override
	public void onChatChannelIdChanged(int previousId, int newId){
		if(this.channelId == previousId) this.channelId = newId;
	}

	@Override
	public void onChatMessageUpdated(ChatMessage message){
		this.view.scrollToMessage(message);
	}

	@Override
	public void onIncomingPttCall(){
		this.view.refreshInputState();
	}

	/**
	 * Loads the channel in the background: by chatGuid via getAlertChat when that is set, without
	 * the null assertion, otherwise by channelId. It then shows the chat and marks its last
	 * messages as read.
	 */
	@Override
	protected void onAttached(){
		AsyncRunner.runAsync("load chat", new Runnable() {

			@Override
			public void run(){
				if(!StringUtils.isEmpty(ChatDetailController.this.chatGuid)){
					ChatDetailController.this.channel = ChatDetailController.this.service
						.getAlertChat(ChatDetailController.this.chatGuid);
				}
				else{
					ChatDetailController.this.channel = ChatDetailController.this.service
						.getChatChannel(ChatDetailController.this.channelId);
					Asserts.assertTrue(ChatDetailController.this.channel != null,
						"ChatChannel " + ChatDetailController.this.channelId + " does not exists!");
				}

				// channelId follows the loaded channel, so later refreshes in onChatChannelsContentChanged
				// fetch the same channel.
				ChatDetailController.this.channelId = ChatDetailController.this.channel.getId();
				ChatDetailController.this.view.onChatLoaded(ChatDetailController.this.channel, true);
				ChatDetailController.this.service.markLastMessagesAsRead(ChatDetailController.this.channel);
			}
		});
	}

	@Override
	protected void onDetaching(){
		super.onDetaching();
	}

	/**
	 * Runs on the calling thread, unlike the other service calls here; a ChainedException is
	 * logged and swallowed.
	 */
	public void refreshChat(){
		try{
			this.service.clearAndRefreshChat();
		}
		catch(ChainedException e){
			log.error("ChatDetailController: refreshing the chats failed", e);
		}
	}

	/**
	 * Resends in the background against the current channel; any exception, not only
	 * ChainedException, is logged at debug level and dropped.
	 */
	@Override
	public void resendMediaMessage(final Attachment content, final ChatMessage message){
		AsyncRunner.runAsync("re send media message", new Runnable() {

			@Override
			public void run(){
				try{
					ChatDetailController.this.service.reSendMediaMessage(ChatDetailController.this.channel, message, content);
				}
				catch(Exception e){

					log.debug("ChatDetailController: Unexpected exception re sending media message " + message, e);
					e.printStackTrace();

				}
			}
		});
	}

	/**
	 * Posts the attachment with the given GUID to the current channel in the background;
	 * exceptions are logged and dropped.
	 */
	public void sendMediaMessage(final Attachment content, final String attachmentGuid){
		AsyncRunner.runAsync("send media message", new Runnable() {

			@Override
			public void run(){
				try{
					ChatDetailController.this.service.postMediaMessage(ChatDetailController.this.channel, attachmentGuid, content);
				}
				catch(Exception e){

					log.debug("ChatDetailController: Unexpected exception sending media message " + attachmentGuid, e);
					e.printStackTrace();

				}
			}
		});
	}

	/**
	 * Tells the view the message is sent before posting it, so the view reacts even when
	 * postMessage then throws; that failure is only logged.
	 */
	public void sendMessage(final String message, final MessageType type){
		log.debug("ChatDetailController: Send message " + message + " of type " + type);
		AsyncRunner.runAsync("send message", new Runnable() {

			@Override
			public void run(){
				try{
					ChatDetailController.this.view.onMessageSent();
					ChatDetailController.this.service.postMessage(ChatDetailController.this.channel, message, type);
				}
				catch(ChainedException e){
					log.debug("ChatDetailController: Unexpected exception sending message " + message + " of type "
						+ type, e);
					e.printStackTrace();

				}
			}
		});
	}

}
