/*
 * Shows a list of chat channels in a Compose view and routes row actions to a chat controller. The
 * controller exists only between onResume and onPause and calls back through the ChatListListener
 * methods: setUsers stores the users used to resolve names, and setChatChannels redraws the whole
 * list into the view made in onCreateView. Row actions navigate, open mute or confirmation
 * dialogs, or call the controller directly. Controller calls are null-safe, so actions arriving
 * while paused do nothing.
 */
package ch.welvemex.novaalert.ui.novachat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import ch.welvemex.androidbase.controller.BackgroundServiceController
import ch.welvemex.androidbase.controller.novachat.ChatListController
import ch.welvemex.novaalert.ui.BaseFragment
import app.chat.ChatAction
import app.chat.ChatChannelList
import alert.ui.MuteDialogs
import listener.ChatListListener
import ch.welvemex.mobile.domain.ChatChannel
import ch.welvemex.mobile.domain.ChatUser
import app.ui.AppScaffold
import app.alert2.AlertComponents
import java.util.Date

class ChatListFragment : BaseFragment(), ChatListListener {

    private var composeView: ComposeView? = null
    private var controller: ChatListController? = null
    private var users: List<ChatUser>? = null

    /**
     * Scans for the first user with a matching ID and falls back to an empty string when no users
     * have arrived yet or none matches.
     */
    private fun findUserName(userID: Int): String {
        users?.forEach {
            if (it.userID == userID) return it.name
        }
        return ""
    }

    override fun getServiceController(): BackgroundServiceController {
        // This cast fails while controller is null, that is before onResume or after onPause.
        return controller as ChatListController
    }

    override fun setUsers(users: List<ChatUser>) {
        this.users = users
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)
        return ComposeView(requireContext()).also {
            composeView = it
        }
    }

    override fun onPause() {
        super.onPause()
        // After this, every controller?. call in the UI callbacks is a no-op until the next
        // resume.
        controller = null
    }

    override fun onResume() {
        // Assigned before super.onResume so that getServiceController already has a controller if
        // the base class asks for it there.
        controller = createController(ChatListController::class.java, ChatListListener::class.java, this) as ChatListController
        super.onResume()
    }

    override fun setChatChannels(chats: MutableList<ChatChannel>) {
        // Each call replaces the whole composition, and calls before onCreateView are dropped
        // because there is no view yet.
        composeView?.let { view ->
            view.setContent {
                ChatListScreen(chats, view)
            }
        }
    }

    @Composable
    private fun ChatListScreen(chats: List<ChatChannel>, composeView: ComposeView) {
        AppScaffold {
            ChatListContent(chats, composeView)
        }
    }

    @Composable
    private fun ChatListContent(chats: List<ChatChannel>, composeView: ComposeView) {
        ChatChannelList(
            chats = chats,
            config = appConfig,
            loadUserName = ::findUserName,
            onChatAction = { chat, action -> onChatAction(chat, action, composeView) },
            isMuted = { chat ->
                controller?.checkState(chat)?.first ?: false
            }
        )
    }

    private fun onChatAction(chat: ChatChannel, action: ChatAction?, composeView: ComposeView) {
        when (action) {
            ChatAction.Navigate -> {
                val action = ChatDetailDirections.actionToChatDetail().setChatId(chat.id)
                navigateWithArguments(action)
            }

            ChatAction.Mute -> {
                // An already muted chat goes to muteChat with a null duration; otherwise the
                // duration comes from the dialog choice.
                if (chat.isMuted) {
                    controller?.muteChat(chat, null)
                } else {
                    val dlg = MuteDialogs.createMuteDialog(activity, stringResources, object : MuteDialogs.MuteDialogListener {
                        override fun onMuteSelected(duration: Date) {
                            controller?.muteChat(chat, duration)
                        }

                        override fun onCancel() { }
                    }).create()
                    AlertComponents.prepareDialog(dlg, composeView.context)
                    dlg.show()
                    // Registered with the base fragment so that it tracks the open dialog.
                    addDialog(dlg)
                }
            }

            ChatAction.Leave -> {
                controller?.let {
                    val state = it.checkState(chat)
                    // Leaving the chat of a continuing alert has to be confirmed first
                    if (state.first && chat.isContinuingAlertChat) {
                        createDialog(
                            stringResources.leaveAlertChatTitle(),
                            stringResources.leaveAlertChatMessage(),
                            null,
                            stringResources.leaveAlertChatConfirm(),
                            stringResources.getCancel(),
                        )?.addSuccessCallback {
                            // The controller is read again when the user confirms, so confirming
                            // after the fragment has paused does nothing.
                            controller?.leaveChat(chat)
                        }
                    } else {
                        controller?.leaveChat(chat)
                    }
                }
            }

            ChatAction.OpenAlert -> {
                controller?.let {
                    val state = it.checkState(chat)
                    // Nothing opens unless the first flag from checkState is set; the pair in
                    // second supplies the alert arguments.
                    if (!state.first) return
                    MuteDialogs.showAlertFragment(chat, state.second.first, state.second.second!!, this)
                }
            }

            null -> { }
        }
    }
}
