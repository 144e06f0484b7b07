package bootstrap;

import android.content.Context;
import android.util.Log;

/**
 * Called from the Application's attachBaseContext, before anything else runs, to make all of the
 * application's code loadable in its context. The app runs on API 26 and later (minSdkVersion
 * 26), where the runtime itself loads every dex file of the package, so there is nothing left to
 * install.
 */
public final class ContextInstaller {

    private static final String TAG = "ContextInstaller";

    private ContextInstaller() {
    }

    public static void install(Context context) {
        Log.i(TAG, "VM has native multidex support, nothing to install");
    }
}
