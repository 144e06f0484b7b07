package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for com.google.android.gms.wearable.WearableListenerService (play-services-wearable, see
 * Wearable): while the service runs, the messages sent to the watch over the in-process link reach
 * its onMessageReceived on a background thread. Only the members the app calls.
 */
public class WearableListenerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        WearableLink.started(this);
    }

    @Override
    public void onDestroy() {
        WearableLink.stopped(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
