package presentation;

import app.alarm.BaseView;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;

/**
 * The chat detail screen as its controller (ChatDetailController) sees it. Implemented by
 * ChatDetailFragment.
 */
public interface ChatDetailView extends BaseView {

    void onChatLoaded(ChatChannel chat, boolean firstLoad);

    void scrollToMessage(ChatMessage message);

    void refreshInputState();

    void onMessageSent();
}
