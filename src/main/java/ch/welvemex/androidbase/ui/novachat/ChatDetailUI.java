/*
 * Declares the calls a chat view takes: show a channel with or without keyboard, update one
 * message, reset after sending, and react to configuration changes.
 */
package ch.welvemex.androidbase.ui.novachat;

import ch.welvemex.androidbase.ui.BaseUI;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;

public interface ChatDetailUI extends BaseUI {

    void setChatToShow(ChatChannel chatChannel, boolean useKeyboard);

    void updateMessageItem(ChatMessage chatMessage);

    void resetUiAfterMessageSend();

    void configHasChanged();

}
