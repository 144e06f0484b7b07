package app.views;

import app.alarm.BaseView;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;

/**
 * The chat message detail screen as its controller (ChatMessageDetailController) sees it.
 * Implemented by ChatMessageDetailFragment.
 */
public interface ChatMessageDetailView extends BaseView {

    void updateMessage(ChatMessage message, ChatChannel chatChannel);

    void showAlertDialog(String alertGuid, boolean showSummary);

    void reportUnknownMessage();
}
