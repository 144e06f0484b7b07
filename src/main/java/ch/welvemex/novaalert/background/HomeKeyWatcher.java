/*
 * Listens for close-system-dialogs broadcasts and records each one's reason as a tracked system
 * event. startWatch registers the inner receiver on the given context and stopWatch unregisters
 * it, so calls must be paired.
 */
package ch.welvemex.novaalert.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.UITrack;

/**
 * 
 * Detects when system dialogs are closed (e.g. by the home key) and tracks the reason.
 * 
 */
public class HomeKeyWatcher {

    private static final Logger log = LoggerFactory.getLogger(HomeKeyWatcher.class);
    private Context mContext;
    private IntentFilter mFilter;
    private InnerReceiver mReceiver;

    public HomeKeyWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mReceiver = new InnerReceiver();
    }

    /**
     * Calling this twice without stopWatch registers the same receiver again.
     */
    public void startWatch() {
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
     * call this only after startWatch.
     */
    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Logs and tracks the "reason" extra as-is, e.g. "SystemEvent homekey".
     */
    class InnerReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Broadcasts without a reason are skipped.
                if (reason != null) {
                    log.debug("HomeKey Pressed Action: " + action + ", Reason: " + reason);
                    UITrack.trackSystemEvent("SystemEvent " + reason);
                }
            }
        }
    }
}
