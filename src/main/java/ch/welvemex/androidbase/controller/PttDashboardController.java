/*
 * Drives a push-to-talk dashboard. On attach it fills the view with the service's PTT channels,
 * current channel and busy state, and it forwards later channel, metadata, content and
 * talking-user changes to the view. The current channel is cached in a field that is set on attach
 * and by onPttChannelChanged and used by updateChannelSettings and unmuteCurrentChannel. The
 * floater's visibility stands for the busy state: toggleMute pauses or restarts the service and
 * sets the view's busy flag to match.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.DetailView;
import ch.welvemex.mobile.domain.ChatChannel;

import connection.ChainedException;
import connection.DeviceListener;
import ch.welvemex.mobile.controller.IPttCallListener;

import java.util.List;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class PttDashboardController extends BackgroundServiceController {
    private static final Logger2 logger = LoggerFactory2.getLogger(PttDashboardController.class);
    private final DetailView view;
    private ChatChannel channel;

    public PttDashboardController(DetailView view) {
        this.view = view;
    }


    /**
     * The view gets the service's current channel, but the cached channel field is left unchanged.
     */
    @Override
    public void onPttChannelsMetadataChanged(List favorites) {
        super.onPttChannelsMetadataChanged(favorites);
        view.setChannels(favorites);
        view.pttChannelChanged(service.getCurrentPTTChannel());
    }

    @Override
    public void onPttChannelChanged(ChatChannel channel) {
        this.channel = channel;
        view.pttChannelChanged(channel);
    }

    @Override
    public void onCurrentlyTalkingPttUsersChanged(List chatUsers) {
        view.currentlyTalkingPttUsersChanged(chatUsers);
    }

    @Override
    public void onPttChannelsContentChanged(List favorites) {
        super.onPttChannelsContentChanged(favorites);
        view.setChannels(favorites);
    }

    @Override
    protected void onAttached() {
        channel = service.getCurrentPTTChannel();
        view.setChannels(service.getPttChannels());
        view.pttChannelChanged(channel);
        view.setBusy(service.isPushToTalkFloaterVisible());
    }

    /**
     * Uses the cached channel, which is null until attach or a channel-change callback.
     */
    public void updateChannelSettings(IPttCallListener callback) {
        service.sendPttCall(channel, callback);
    }

    /**
     * A null channel stops the listener instead of starting one.
     */
    public void switchChannel(ChatChannel chatChannel) {
        if (chatChannel == null) {
            service.stopPushToTalkListener();
        } else {
            service.startPushToTalkListener(chatChannel);
        }
    }

    /**
     * Returns the service's result of registering the listener as the permission answer.
     */
    public boolean checkPermission(DeviceListener callback) {
        return service.addDeviceListener(callback);
    }

    public void stopTalking() {
        service.onStop();
    }

    /**
     * A visible floater means busy: pausing clears the busy flag and restarting sets it.
     */
    public void toggleMute() {
        if (service.isPushToTalkFloaterVisible()) {
            service.onPause();
            view.setBusy(false);
        } else {
            service.onRestart();
            view.setBusy(true);
        }
    }

    /**
     * Runs off the calling thread. muteChannel receives the captured channel and a null second
     * argument, and failures are only logged.
     */
    public void unmuteCurrentChannel() {
        final ChatChannel current = channel;
        AsyncRunner.runAsync("unmute channel", new Runnable() {
            @Override
            public void run() {
                // The channel is captured at the time of the call, so later changes do not affect
                // the task.
                if (current == null) {
                    return;
                }
                try {
                    service.muteChannel(current, null);
                } catch (ChainedException e) {
                    logger.debug("PttDashboardController: Unexpected exception muting chat channel " + current.getId(), e);
                    e.printStackTrace();
                }
            }
        });
    }
}
