/*
 * Shows a chat's details screen with a header, a sorted member list and sections for muting, going
 * to the alert, leaving and push-to-talk, and shows or hides these sections according to the
 * chat's type. A ChatInformationController is created in onResume with the chat id from the
 * fragment arguments and dropped in onPause. It reports back through the OperationQueue methods
 * here, and onChatChanged stores the chat and rebuilds the view from it. Package-private static
 * accessors let PttTouchListener and PttCallback read and write the binding, the controller, the
 * last touch action and the pending push-to-talk timer held by this fragment.
 */
package ch.welvemex.novaalert.ui.novachat;

import app.chat.ChatInformationFragmentArgs;
import app.alert2.AlertComponents;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import app.media.ResultFuture;
import viewbinding.ChatInformationBinding;
import viewbinding.MemberItemBinding;
import alert.ui.MuteDialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.novachat.ChatInformationController;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import ch.welvemex.mobile.controller.ChatController;

import androidx.appcompat.app.AlertDialog;

import operations.OperationQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;

import org.jetbrains.annotations.NotNull;

public class ChatInformationFragment extends BaseFragment implements OperationQueue {

	private final static Logger2 log = LoggerFactory2.getLogger(ChatInformationFragment.class);
	/**
	 * Null before onCreateView and after onDestroyView; onChatChanged returns early while it is
	 * null.
	 */
	private ChatInformationBinding binding;
	/**
	 * Read from the fragment arguments in onCreateView and passed to a new controller on each
	 * onResume.
	 */
	private int chatId;
	private ChatInformationController controller;
	private MemberAdapter adapter;
	/**
	 * Latest channel from onChatChanged; refreshMembers, the adapter, the comparator and the click
	 * handlers all read it, so they rely on onChatChanged having run first.
	 */
	private ChatChannel chat;
	/**
	 * Delayed push-to-talk start scheduled by PttTouchListener on ACTION_DOWN; it is cancelled on
	 * release or in onPause.
	 */
	private Timing2.TimingTaskHandle pendingCall;
	/**
	 * Last MotionEvent action seen by PttTouchListener, used to tell whether a release follows a
	 * down.
	 */
	private int touchAction;
	/**
	 * Kept so setMuteChecked can detach and reattach it around programmatic changes to the switch.
	 */
	private CompoundButton.OnCheckedChangeListener muteListener;

	// callback of the chat header, nothing to do here
	private static Unit discardChat(ChatChannel channel) {
		return null;
	}

	/**
	 * Reads members from the stored chat, not from the list passed to onMembersChanged, so it
	 * shows the chat last given to onChatChanged.
	 */
	private void refreshMembers() {
		adapter.setMembers(chat.getMembersSorted());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Picking a date mutes the channel until that date. The listener's cancel, the dialog's cancel
	 * and every dismissal each call setMuteChecked(false), which moves the switch back without
	 * sending a mute request.
	 */
	private void showMuteDurationDialog() {
		AlertDialog.Builder dialogBuilder = MuteDialogs.createMuteDialog(getActivity(), stringResources, new MuteDialogs.MuteDialogListener() {
			@Override
			public void onMuteSelected(Date date) {
				controller.muteChannel(date);
			}

			@Override
			public void onCancel() {
				setMuteChecked(false);
			}
		});
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				setMuteChecked(false);
			}
		});
		dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				setMuteChecked(false);
			}
		});

		Dialog dialog = dialogBuilder.create();
		AlertComponents.prepareDialog(dialog, getContext());
		dialog.show();
		addDialog(dialog);
	}

	private void clearStatus() {
		binding.statusText.setText("");
		binding.statusContainer.setVisibility(View.GONE);
	}

	// updates the switch without triggering the mute listener
	private void setMuteChecked(boolean checked) {
		binding.muteSwitch.setOnCheckedChangeListener(null);
		binding.muteSwitch.setChecked(checked);
		binding.muteSwitch.setOnCheckedChangeListener(muteListener);
	}

	/**
	 * Pairs with clearStatus; PttCallback uses both to show or clear push-to-talk messages.
	 */
	private void showStatus(String status) {
		binding.statusText.setText(status);
		binding.statusContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * These accessors let the push-to-talk classes reach private state. getBinding returns null
	 * after onDestroyView and getController returns null while paused.
	 */
	static ChatInformationBinding getBinding(ChatInformationFragment fragment) {
		return fragment.binding;
	}

	static ChatInformationController getController(ChatInformationFragment fragment) {
		return fragment.controller;
	}

	static int getTouchAction(ChatInformationFragment fragment) {
		return fragment.touchAction;
	}

	static Timing2.TimingTaskHandle getPendingCall(ChatInformationFragment fragment) {
		return fragment.pendingCall;
	}

	static void setTouchAction(ChatInformationFragment fragment, int action) {
		fragment.touchAction = action;
	}

	static void setPendingCall(ChatInformationFragment fragment, Timing2.TimingTaskHandle handle) {
		fragment.pendingCall = handle;
	}

	static void clearStatusNow(ChatInformationFragment fragment) {
		fragment.clearStatus();
	}

	static void showStatusNow(ChatInformationFragment fragment, String status) {
		fragment.showStatus(status);
	}

	/**
	 * Hands BaseFragment the current controller, which is null between onPause and the next
	 * onResume.
	 */
	@Override
	protected BackgroundServiceController getServiceController() {
		return controller;
	}

	@Override
	public void showAlert(String alertId, boolean read) {
		MuteDialogs.showAlertFragment(chat, alertId, read, this);
	}

	@Override
	public void navigateToDashboard() {
		showScreen(R.id.dashboardFragment);
	}

	@Override
	public void onUnknownChat() {
		log.error("Unknown chat - go to dashboard");
		navigateToDashboard();
	}

	@Override
	public void onMembersChanged(List<ChatUser> members) {
		// The members argument is ignored; refreshMembers runs on the UI thread because it updates
		// the adapter.
		getActivity().runOnUiThread(() -> refreshMembers());
	}

	@Override
	public void onChatChanged(final ChatChannel chat) {
		// Stored before the binding check, so the chat is kept even when no view exists.
		this.chat = chat;
		if (binding == null) {
			return;
		}
		// The header gets discardChat as its callback, which does nothing.
		ChatUi.Companion.showChatChannelHeader(binding.chatHeader, chat, appConfig, false, (chatToDiscard) -> ChatInformationFragment.discardChat(chatToDiscard));
		adapter.setMembers(chat.getMembersSorted());
		// With a label of "Members" and three members, the title reads "Members 3".
		binding.membersTitle.setText(stringResources.membersLabel() + " " + chat.getMembersSorted().size());
		// Any non-empty chat colour re-applies the theme from appConfig; the chat's own colour
		// value is not passed on.
		if (!StringUtils.isNullOrEmpty(chat.getColor())) {
			MobileClientApplication.applyTheme(appConfig.getTheme());
		}
		getActivity().invalidateOptionsMenu();
		// Only these three types change the sections; any other type leaves them as onCreateView
		// or an earlier call set them.
		switch (chat.getType()) {
			case INDIVIDUAL:
				binding.alertSection.setVisibility(View.GONE);
				break;
			case GROUP:
				binding.muteSection.setVisibility(View.VISIBLE);
				boolean muted = chat.isMuted();
				// Set through setMuteChecked so the mute dialog does not open for this
				// programmatic change.
				setMuteChecked(muted);
				if (muted) {
					binding.mutedUntilText.setVisibility(View.VISIBLE);
					binding.mutedUntilText.setText(stringResources.mutedUntil(chat.getMutedTill()));
				} else {
					binding.mutedUntilText.setVisibility(View.GONE);
				}
				break;
			case ALARM_PROCESS:
				binding.muteSection.setVisibility(View.GONE);
				binding.alertSection.setVisibility(View.VISIBLE);
				// The same state flag decides whether leaving asks for confirmation first.
				binding.goToAlertButton.setVisibility(controller.getState().first ? View.VISIBLE : View.GONE);
				// Temporary alert channels are deleted rather than left, as in the leave button
				// handler.
				binding.leaveChatButton.setText(chat.isTempAlertChannel() ? stringResources.deleteChat() : stringResources.leaveChat());

		}

		if (chat.isVoiceOnlyChannel() && appConfig.isPttEnabled()) {
			binding.pttHint.setVisibility(View.VISIBLE);
			binding.pttContainer.setVisibility(View.VISIBLE);
			// A new touch listener replaces any earlier one each time the chat changes.
			binding.pttButton.setOnTouchListener(new PttTouchListener(this));
		} else {
			binding.pttContainer.setVisibility(View.GONE);
			binding.pttHint.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		chatId = ChatInformationFragmentArgs.fromBundle(getArguments()).getChatID();
		binding = ChatInformationBinding.inflate(inflater, container, false);
		setupRecyclerView(binding.memberList);

		// The adapter constructor touches binding.memberList, so it must be created after the
		// binding is inflated.
		adapter = new MemberAdapter();
		binding.memberList.setAdapter(adapter);
		// Both sections stay hidden until onChatChanged decides from the chat type.
		binding.detailsSection.setVisibility(View.GONE);
		binding.alertSection.setVisibility(View.GONE);

		binding.goToAlertButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				UITrack.logUserAction("ChatInformation.goToAlert");
				if (!canInteract()) {
					return;
				}
				controller.applyState();
			}
		});

		binding.leaveChatButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				UITrack.logUserAction("ChatInformation.leaveChat");
				if (!canInteract()) {
					return;
				}
				// A temporary alert chat is deleted at once without confirmation. Otherwise
				// confirmation is asked only when the state flag is set and the chat is a
				// continuing alert chat.
				if (chat.isTempAlertChannel()) {
					controller.deleteTempChat();
					return;
				}
				if (controller.getState().first && chat.isContinuingAlertChat()) {
					// confirm action
					ResultFuture result = createDialog(stringResources.leaveAlertChatTitle(), stringResources.leaveAlertChatMessage(), null, stringResources.leaveAlertChatConfirm(), stringResources.getCancel());
					result.addSuccessCallback(new ResultFuture.Callback() {
						@Override public void onResult(Object o) {
							// The dialog result can arrive after onPause has nulled the
							// controller, so the check is repeated here.
							if (!canInteract()) {
								return;
							}
							controller.leaveChat();
						}
					});
				} else {
					controller.leaveChat();
				}

			}
		});

		// Created here but attached to the switch only when setMuteChecked first runs from
		// onChatChanged.
		muteListener = new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UITrack.logUserAction("ChatInformation.muteChat");
				if (!ChatInformationFragment.this.canInteract()) {
					return;
				}
				if (isChecked) {
					showMuteDurationDialog();
				} else {
					// Turning the switch off unmutes by passing a null date.
					controller.muteChannel(null);
				}
			}
		};
		binding.statusContainer.setVisibility(View.GONE);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		binding = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A pending push-to-talk start is cancelled and the chats reset before the controller is
		// dropped, the same as when the button is released.
		if (pendingCall != null) {
			pendingCall.cancel();
			pendingCall = null;
			controller.resetChats();
		}
		controller = null;
	}

	@Override
	public void onResume() {
		// The controller exists only between onResume and onPause. Click handlers check canInteract()
		// before they use it.
		controller = (ChatInformationController) createController(ChatInformationController.class, OperationQueue.class, this, new Object[]{chatId});
		super.onResume();

	}

	private static class MemberViewHolder extends RecyclerView.ViewHolder {

		private final MemberItemBinding binding;

		private MemberViewHolder(MemberItemBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
		}
	}

	private class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {

		/**
		 * Owned by the adapter and replaced as a whole by setMembers.
		 */
		private final List<ChatUser> members;

		private MemberAdapter() {
			this.members = new ArrayList<>();
			binding.memberList.setVisibility(View.VISIBLE);
		}

		public void bindMember(MemberViewHolder holder, int position) {
			ChatUser member = members.get(position);
			// The own user is shown with the localized own name instead of the stored name.
			String name = member.getUserID() == ChatController.OWN_USER_ID ? stringResources.ownName() : member.getName();
			holder.binding.nameText.setText(name);
			// The primary tint is the default. In a push-to-talk voice channel, the icon, its red
			// tint and its visibility are overridden, and the icon stays visible only while the
			// member is talking.
			holder.binding.talkingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));
			if (appConfig.isPttEnabled() && chat.isVoiceOnlyChannel()) {
				holder.binding.talkingIcon.setImageResource(R.drawable.microphone_line);
				holder.binding.talkingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.alertRed));
				if (member.isTalking()) {
					holder.binding.talkingIcon.setVisibility(View.VISIBLE);
				} else {
					holder.binding.talkingIcon.setVisibility(View.INVISIBLE);
				}
			}
		}

		@NotNull
		@Override
		public MemberViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
			return new MemberViewHolder(MemberItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
		}

		public void setMembers(Collection<ChatUser> newMembers) {
			members.clear();
			ArrayList<ChatUser> membersToSort = new ArrayList<>(newMembers);
			// own user first; with push-to-talk the most recent talker comes before the others
			Collections.sort(membersToSort, new Comparator<ChatUser>() {
				@Override public int compare(ChatUser chatUser, ChatUser other) {
					// The own user always sorts first. In a push-to-talk voice channel, the more
					// recent talker sorts next, so a member who last talked at 500 comes before
					// one who last talked at 200. Collections.sort is stable, so ties keep the
					// order of getMembersSorted.
					if (chatUser.equals(other)) {
						return 0;
					}
					if (chatUser.getUserID() == ChatController.OWN_USER_ID) {
						return -1;
					} else if (other.getUserID() == ChatController.OWN_USER_ID) {
						return 1;
					}
					if (appConfig.isPttEnabled() && chat.isVoiceOnlyChannel()) {
						if (chatUser.getLastTimeTalking() > other.getLastTimeTalking()) {
							return -1;
						} else if (chatUser.getLastTimeTalking() < other.getLastTimeTalking()) {
							return 1;
						}
					}
					return 0;
				}
			});

			members.addAll(membersToSort);
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return members.size();
		}

		@Override
		public void onBindViewHolder(@NotNull MemberViewHolder holder, int position) {
			bindMember(holder, position);
		}
	}
}
