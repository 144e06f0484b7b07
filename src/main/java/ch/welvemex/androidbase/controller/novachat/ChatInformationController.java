/*
 * Backs the information screen of one chat: it resolves the channel by a fixed channelId, reports
 * it or an unknown chat to an OperationQueue view, and runs leave, mute and temp-chat deletion in
 * background tasks. checkChatState, shared with ChatListController, links a chat to a running or
 * past alert through its alert process id. The channel field is refreshed on attach and on
 * metadata changes, and the actions read it.
 */
package ch.welvemex.androidbase.controller.novachat;

import ch.welvemex.androidbase.controller.BackgroundServiceController;

import operations.OperationQueue;

import java.util.Date;
import java.util.List;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

import connection.ChainedException;
import connection.DeviceCallbacks;
import connection.DeviceListener;

import androidx.core.util.Pair;

import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.HistoryItem;

public class ChatInformationController extends BackgroundServiceController
{

	private final static Logger2	log		= LoggerFactory2.getLogger(ChatInformationController.class);

	private final OperationQueue	view;

	private ChatChannel				channel;

	private final int				channelId;

	public ChatInformationController(OperationQueue view, int channelId){
		this.view = view;
		this.channelId = channelId;
	}

	/**
	 * Returns (found, (id, fromHistory)). An empty process id gives (false, (null, false)).
	 * Continuing-alert chats match controller continuing alerts by process id and return that
	 * process id. Other chats check the pending list first, returning its server GUID with false,
	 * then history items that are not self-triggered, returning their server GUID with true. No
	 * match gives (false, (null, false)).
	 */
	public static Pair<Boolean, Pair<String, Boolean>> checkChatState(final DeviceCallbacks service, ChatChannel channel){
		String alarmProcessId = channel.getAlertProcessId();
		if(StringUtils.isEmpty(alarmProcessId)) return new Pair(false, new Pair(null, false));

		if(channel.isContinuingAlertChat()){
			List<ContinuingAlert> alarms = service.getControllerContinuingAlerts();
			for(ContinuingAlert alarm : alarms){
				if(alarm.getProcessID().equals(alarmProcessId)) return new Pair(Boolean.TRUE, new Pair(
					alarmProcessId, false));
			}
		}
		else{
			List<IncommingAlert> pendingAlerts = service.getPendingList();
			for(IncommingAlert alert : pendingAlerts){
				if(alert.getGroupAlarmID().equals(alarmProcessId)) return new Pair(Boolean.TRUE, new Pair(
					alert.getServerGUID(), false));
			}

			List<HistoryItem> pastAlarms = service.getHistory();
			for(HistoryItem pastAlarm : pastAlarms){
				if(!pastAlarm.isSelfTriggered()){
					if(pastAlarm.getAnsweredAlert().getAlert().getGroupAlarmID().equals(alarmProcessId)){
						return new Pair(Boolean.TRUE, new Pair(pastAlarm.getServerGUID(), true));
					}
				}
			}
		}
		return new Pair(false, new Pair(null, false));
	}

	/**
	 * Does nothing unless the channel is a temporary alert channel; otherwise it deletes the
	 * channel and then navigates to the dashboard.
	 */
	public void deleteTempChat(){
		AsyncRunner.runAsync("Delete temp chat", new Runnable() {

			@Override
			public void run(){
				if(!ChatInformationController.this.channel.isTempAlertChannel()) return;
				ChatInformationController.this.service.deleteTempChat(ChatInformationController.this.channel);
				ChatInformationController.this.view.navigateToDashboard();
			}
		});
	}

	/**
	 * Shows the alert only when checkChatState found one, passing its id and history flag.
	 */
	public void applyState(){
		Pair state = getState();
		if((boolean)state.first) this.view.showAlert((String)((Pair)state.second).first, (boolean)((Pair)state.second).second);
	}

	public Pair<Boolean, Pair<String, Boolean>> getState(){
		return checkChatState(this.service, this.channel);
	}

	/**
	 * A null channel is reported to the view at once. Otherwise the background task first calls
	 * tryReconnect, which may prompt and block, and stops if that fails; progress is hidden on
	 * both outcomes, with an error item on failure and dashboard navigation on success.
	 */
	public void leaveChat(){
		if(this.channel == null){
			this.view.onUnknownChat();
		}
		else{
			AsyncRunner.runAsync("leave chat", new Runnable() {

				@Override
				public void run(){
					if(!ChatInformationController.this.tryReconnect()) return;
					ChatInformationController.this.view.showProgress();
					try{
						ChatInformationController.this.service.leaveChannel(ChatInformationController.this.channel);
					}
					catch(ChainedException e){
						log.error("Unexpected exception while leaving chat!", e);
						e.printStackTrace();
						ChatInformationController.this.view.hideProgress();
						ChatInformationController.this.view.createItem(ChatInformationController.this.messages.getErrorTitle(),
							ChatInformationController.this.messages.getLeaveChatFailedMessage());
						return;
					}
					ChatInformationController.this.view.hideProgress();
					ChatInformationController.this.view.navigateToDashboard();
				}
			});
		}
	}

	public void muteChannel(final Date date){
		AsyncRunner.runAsync("mute channel", new Runnable() {

			@Override
			public void run(){
				try{
					ChatInformationController.this.service.muteChannel(ChatInformationController.this.channel, date);
				}
				catch(ChainedException e){
					log.debug(
						"ChatDetailController: Unexpected exception muting chat channel "
							+ ChatInformationController.this.channel.getId(), e);
					e.printStackTrace();

				}
			}
		});

	}

	/**
	 * Returns whatever service.addDeviceListener reports for this listener.
	 */
	public boolean isNotificationAllowed(DeviceListener listener){
		return this.service.addDeviceListener(listener);
	}

	/**
	 * Reloads the channel by channelId after the base handling; if the channel is no longer found,
	 * the view shows the unknown-chat state.
	 */
	@Override
	public void onChatChannelsMetadataChanged(List chatChannels){
		super.onChatChannelsMetadataChanged(chatChannels);
		this.channel = this.service.getChatChannel(this.channelId);
		if(this.channel != null) this.view.onChatChanged(this.channel);
		else this.view.onUnknownChat();
	}

	@Override
	public void onChatUsersChanged(List chatUsers){
		this.view.onMembersChanged(chatUsers);
	}

	public void resetChats(){
		// Ends the push-to-talk talk as PttDashboardController.stopTalking does.
		this.service.onStop();
	}

	@Override
	protected void onAttached(){
		this.channel = this.service.getChatChannel(this.channelId);
		if(this.channel != null) this.view.onChatChanged(this.channel);
		else this.view.onUnknownChat();
	}

	/**
	 * After the base handling, holds the delivering thread for 500 ms; an interrupt ends the pause
	 * early and is only printed.
	 */
	@Override
	public void onChatChannelsContentChanged(List chatChannels){
		super.onChatChannelsContentChanged(chatChannels);

		try{
			Thread.sleep(500);
		}
		catch(InterruptedException e){
			e.printStackTrace();
		}

	}
}
