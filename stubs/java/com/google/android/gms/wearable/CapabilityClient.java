package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;

/**
 * Stand-in for com.google.android.gms.wearable.CapabilityClient (play-services-wearable, see
 * Wearable): the phone and the watch of the in-process link are always reachable, each with the
 * capability its app advertises. Only the members the app calls.
 */
public class CapabilityClient {
    public static final int FILTER_REACHABLE = 1;

    CapabilityClient(Context context) {
    }

    public Task<CapabilityInfo> getCapability(final String name, int nodeFilter) {
        final Set<Node> nodes = WearableLink.nodesWith(name);
        return Tasks.<CapabilityInfo>forResult(new CapabilityInfo() {
            public String getName() {
                return name;
            }

            public Set<Node> getNodes() {
                return nodes;
            }
        });
    }
}
