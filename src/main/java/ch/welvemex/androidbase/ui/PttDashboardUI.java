package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;

import java.util.List;

/**
 * UI für das PTT-Dashboard
 */
public interface PttDashboardUI extends BaseUI {

    /**
     * Set PTT Channel names
     *
     * @param channels
     *
     */
    void setChannels(List<ChatChannel> channels);

    /**
     * Behandelt Channelwechsel
     *
     * @param channel currentChannel
     */
    void pttChannelChanged(ChatChannel channel);

    /**
     * Behandelt Änderungen der aktuell sprechenden User
     *
     * @param currentlyTalkingPTTUsers aktuell sprechende User
     */
    void currentlyTalkingPTTUsersChanged(List<ChatUser> currentlyTalkingPTTUsers);

    /**
     * Behandelt Sichtbarkeitswechsel des Floaters
     *
     * @param show true, wenn Floater sichtbar, ansonsten false.
     */
    void pttFloaterVisibilityChanged(boolean show);

}
