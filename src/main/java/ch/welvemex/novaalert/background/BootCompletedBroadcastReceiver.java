/*
 * On a boot broadcast, asks the application to start itself if requested, unless the app process
 * is already alive.
 */
package ch.welvemex.novaalert.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.welvemex.novaalert.MobileClientApplication;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Returning here keeps an already running app from being started a second time.
        if (MobileClientApplication.isAppAlive()) {
            System.out.println("Received Booted Event but already running!");
            return;
        }

        System.out.println("Received Booted Event!");

        MobileClientApplication.startIfRequested();
    }
}
