package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for com.google.android.gms.wearable.MessageClient (play-services-wearable, see
 * Wearable): sends and receives the messages of the in-process link between phone and watch.
 * Only the members the app calls.
 */
public class MessageClient {
    private final Context context;

    MessageClient(Context context) {
        this.context = context;
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        WearableLink.addListener(context, listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(WearableLink.removeListener(listener));
    }

    /** The task's result is the message's request id; an unknown node fails it. */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        try {
            return Tasks.forResult(WearableLink.send(context, nodeId, path, data));
        } catch (IllegalArgumentException e) {
            return Tasks.forException(e);
        }
    }

    public interface OnMessageReceivedListener extends MessageApi.MessageListener {
        @Override
        void onMessageReceived(MessageEvent messageEvent);
    }
}
