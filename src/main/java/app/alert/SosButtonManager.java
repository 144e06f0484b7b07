package app.alert;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import ch.welvemex.androidbase.BaseMobileClientApplication;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

/**
 * The SOS button add-on app (BaseMobileClientApplication.PANIC_BUTTON_APP_ID): whether it is
 * installed, and its store page to install it (settings drawer).
 */
public class SosButtonManager {
    private static final Logger2 log = LoggerFactory2.getLogger(SosButtonManager.class);

    private final Context context;

    public SosButtonManager(Context context) {
        this.context = context;
    }

    public boolean isSosButtonAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(BaseMobileClientApplication.PANIC_BUTTON_APP_ID, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void installSosButtonApp() {
        String id = BaseMobileClientApplication.PANIC_BUTTON_APP_ID;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            log.warn("No store app to install " + id + ": " + e.getMessage());
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
