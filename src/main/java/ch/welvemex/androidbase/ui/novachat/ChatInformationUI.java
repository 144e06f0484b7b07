/*
 * Declares the calls a chat information view takes: show a channel, open an alarm by UUID, leave
 * the chat, show which PTT users are talking, or show an unknown chat.
 */
package ch.welvemex.androidbase.ui.novachat;

import ch.welvemex.androidbase.ui.BaseUI;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;

import java.util.List;

public interface ChatInformationUI extends BaseUI {
    void setChatChannel(ChatChannel chatChannel);

    void goToAlarm(String alarmUUID, boolean useEnterTransition);

    void leaveChat();

    void updateCurrentlyTalkingPTTUsers(List<ChatUser> talkingPTTusers);
    
    void setUnknownChat();
}
