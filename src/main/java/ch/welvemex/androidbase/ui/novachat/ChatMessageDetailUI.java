/*
 * Declares the calls a message detail view takes: show a message with its channel, open an alarm
 * by UUID, or show an unknown message.
 */
package ch.welvemex.androidbase.ui.novachat;

import ch.welvemex.androidbase.ui.BaseUI;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;

public interface ChatMessageDetailUI extends BaseUI {

	void setMessage(final ChatMessage message, final ChatChannel channel);

    void goToAlarm(String alarmUUID, boolean useEnterTransition);

    void setUnknownMessage();
}
