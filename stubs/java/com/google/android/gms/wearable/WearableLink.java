package com.google.android.gms.wearable;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for play-services-wearable (see Wearable): the in-process link between the
 * two sides of the app, the phone and the watch, which Google Play services would otherwise connect
 * over Bluetooth. There are two nodes, "phone" and "watch", always connected to each other. The
 * watch app is the package of the app's declared WearableListenerService (its manifest entry);
 * every other listener belongs to the phone. A message sent to a node reaches the message
 * listeners of that side on the main thread, and on the watch also the running
 * WearableListenerService on its own thread (the system starts that service; on this host the
 * test starts it).
 */
final class WearableLink {
    static final Node PHONE = new LinkNode("phone", "Phone");
    static final Node WATCH = new LinkNode("watch", "Watch");

    /** Capability advertised by each app: the names WatchCommunication gives the two sides. */
    private static final String PHONE_CAPABILITY = "novaalert_wear_sos_phone";
    private static final String WATCH_CAPABILITY = "novaalert_wear_sos_watch";

    private static final List<MessageApi.MessageListener> listeners = new CopyOnWriteArrayList<>();
    private static final List<WearableListenerService> services = new CopyOnWriteArrayList<>();
    private static final AtomicInteger requestIds = new AtomicInteger();
    private static String watchPackage;
    private static Handler serviceHandler;

    private WearableLink() {
    }

    static Set<Node> nodesWith(String capability) {
        if (PHONE_CAPABILITY.equals(capability)) return Collections.singleton(PHONE);
        if (WATCH_CAPABILITY.equals(capability)) return Collections.singleton(WATCH);
        return new HashSet<>();
    }

    static void addListener(Context context, MessageApi.MessageListener listener) {
        findWatchPackage(context);
        listeners.add(listener);
    }

    static boolean removeListener(MessageApi.MessageListener listener) {
        return listeners.remove(listener);
    }

    static void started(WearableListenerService service) {
        findWatchPackage(service);
        services.add(service);
    }

    static void stopped(WearableListenerService service) {
        services.remove(service);
    }

    /** Delivers the message to the listeners of the node nodeId and returns its request id. */
    static int send(Context context, String nodeId, String path, byte[] data) {
        findWatchPackage(context);
        boolean toWatch = WATCH.getId().equals(nodeId);
        if (!toWatch && !PHONE.getId().equals(nodeId)) throw new IllegalArgumentException("unknown node " + nodeId);
        final MessageEvent event = new LinkMessage(requestIds.incrementAndGet(), path, data,
                toWatch ? PHONE.getId() : WATCH.getId());
        Handler main = new Handler(Looper.getMainLooper());
        for (final MessageApi.MessageListener listener : listeners) {
            if (onWatch(listener) == toWatch) {
                main.post(new Runnable() {
                    public void run() {
                        listener.onMessageReceived(event);
                    }
                });
            }
        }
        if (toWatch) {
            for (final WearableListenerService service : new ArrayList<>(services)) {
                serviceHandler().post(new Runnable() {
                    public void run() {
                        service.onMessageReceived(event);
                    }
                });
            }
        }
        return event.getRequestId();
    }

    private static boolean onWatch(Object listener) {
        Package p = listener.getClass().getPackage();
        return watchPackage != null && p != null && watchPackage.equals(p.getName());
    }

    private static synchronized Handler serviceHandler() {
        if (serviceHandler == null) {
            HandlerThread thread = new HandlerThread("WearableListenerService");
            thread.start();
            serviceHandler = new Handler(thread.getLooper());
        }
        return serviceHandler;
    }

    private static synchronized void findWatchPackage(Context context) {
        if (watchPackage != null) return;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) return;
            for (ServiceInfo service : info.services) {
                Class<?> type = Class.forName(service.name, false, context.getClassLoader());
                if (WearableListenerService.class.isAssignableFrom(type)) {
                    watchPackage = type.getPackage().getName();
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // no watch app declared: every listener is on the phone
        }
    }

    private static final class LinkNode implements Node {
        private final String id;
        private final String name;

        LinkNode(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getDisplayName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public boolean isNearby() {
            return true;
        }
    }

    private static final class LinkMessage implements MessageEvent {
        private final int requestId;
        private final String path;
        private final byte[] data;
        private final String sourceNodeId;

        LinkMessage(int requestId, String path, byte[] data, String sourceNodeId) {
            this.requestId = requestId;
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        public int getRequestId() {
            return requestId;
        }

        public String getPath() {
            return path;
        }

        public byte[] getData() {
            return data;
        }

        public String getSourceNodeId() {
            return sourceNodeId;
        }
    }
}
