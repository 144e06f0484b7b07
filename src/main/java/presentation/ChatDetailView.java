package presentation;

import app.alarm.BaseView;
import app.alert3.ChatChannel;
import app.alert3.Message;

/**
 * The chat detail screen as its controller (ChatDetailController) sees it. Implemented by
 * ChatDetailFragment.
 */
public interface ChatDetailView extends BaseView {

    void onChatLoaded(ChatChannel chat, boolean firstLoad);

    void scrollToMessage(Message message);

    void refreshInputState();

    void onMessageSent();
}
