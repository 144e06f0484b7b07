package operations;

import java.util.List;

import app.alarm.BaseView;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;

/**
 * The chat information screen as its controller (ChatInformationController) sees it.
 * Implemented by ChatInformationFragment.
 */
public interface OperationQueue extends BaseView {

    void onChatChanged(ChatChannel chat);

    void onMembersChanged(List<ChatUser> members);

    void onUnknownChat();

    void showAlert(String alertId, boolean read);

    void navigateToDashboard();
}
