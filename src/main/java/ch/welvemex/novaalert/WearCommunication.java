/*
 * Sends a keyed message to every reachable node that advertises the phone capability, and reports
 * the outcome through a FutureAction returned at once. The node lookup blocks in Tasks.await, so
 * it runs on a new thread. The sends then complete asynchronously and mark the FutureAction from
 * their listeners.
 */
package ch.welvemex.novaalert;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.Set;

public class WearCommunication {

    public static FutureAction sendMessageToPhone(final String key, final String msg, final Context ctx){
        final FutureAction futureAction = new FutureAction();

        Thread t = new Thread(new Runnable() {
            public void run() {

                try {
                    // Tasks.await blocks until the capability query finishes, which is why this
                    // work runs on a separate thread.
                    Set<Node> nodes = Tasks.await(Wearable.getCapabilityClient(ctx).getCapability(WatchCommunication.NOVAALERT_SOS_WATCH_BUTTON_CAPABILITY_PHONE, CapabilityClient.FILTER_REACHABLE)).getNodes();
                    // With no reachable phone node, the returned FutureAction is marked as failed.
                    if (nodes.isEmpty()) {
                        Log.e("NA_SOS", "NO DEVICES IN RANGE. Could not send message!");
                        futureAction.markAsFailure();
                    } else {
                        for (Node n : nodes) {
                            // Each node gets the key's "/novaalert/" path and the message as UTF-8
                            // bytes; each failed send marks failure and each successful one marks
                            // success with a null result, so with several nodes each outcome is
                            // reported separately.
                            Wearable.getMessageClient(ctx).sendMessage(
                                    n.getId(),
                                    WatchCommunication.getPathFromKey(key),
                                    msg.getBytes("UTF-8")).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.e("NA_SOS", "Failed to send message with status code: " + e);
                                    futureAction.markAsFailure();
                                }
                            }).addOnSuccessListener(new OnSuccessListener<Integer>() {
                                @Override
                                public void onSuccess(Integer nodeId) {
                                    futureAction.markAsSucessful(null);
                                }
                            });
                        }
                    }
                } catch (Throwable t) {
                    // An error while looking up nodes also marks the FutureAction as failed.
                    Log.e("NA_SOS", "Error sending Message", t);
                    futureAction.markAsFailure();
                }
            }
        });
        t.start();
        // Returned before the thread has done any work, so callers attach their callbacks to it
        // afterwards.
        return futureAction;
    }

}
