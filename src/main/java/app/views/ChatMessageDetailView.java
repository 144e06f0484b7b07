package app.views;

import app.alarm.BaseView;
import app.alert3.ChatChannel;
import app.alert3.Message;

/**
 * The chat message detail screen as its controller (ChatMessageDetailController) sees it.
 * Implemented by ChatMessageDetailFragment.
 */
public interface ChatMessageDetailView extends BaseView {

    void updateMessage(Message message, ChatChannel chatChannel);

    void showAlertDialog(String alertGuid, boolean showSummary);

    void reportUnknownMessage();
}
