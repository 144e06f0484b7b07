// Stand-in for io.flic.flic2libandroid.Flic2Manager of the Flic 2 library, which no registry
// serves. Compile-level only, with the members the app calls: this manager has no Bluetooth
// stack behind it, so it knows no buttons and a scan finds none.
package io.flic.flic2libandroid;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class Flic2Manager {
    private static Flic2Manager instance;

    private final Handler handler;
    private LoggerInterface logger;
    private Flic2ScanCallback scanCallback;

    private Flic2Manager(Handler handler) {
        this.handler = handler;
    }

    public static synchronized Flic2Manager initAndGetInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new Flic2Manager(handler);
        }
        return instance;
    }

    public static synchronized Flic2Manager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Flic2Manager is not initialized");
        }
        return instance;
    }

    public void setLogger(LoggerInterface logger) {
        this.logger = logger;
    }

    /** The buttons paired earlier: none. */
    public List<Flic2Button> getButtons() {
        return new ArrayList<>();
    }

    /** Reports on the handler that no new button was found. */
    public void startScan(final Flic2ScanCallback callback) {
        this.scanCallback = callback;
        if (logger != null) {
            logger.log(null, "startScan", "no Bluetooth stack in this stand-in");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scanCallback == callback) {
                    scanCallback = null;
                    callback.onComplete(Flic2ScanCallback.RESULT_FAILED_NO_NEW_BUTTONS_FOUND, 0, null);
                }
            }
        });
    }

    public void stopScan() {
        scanCallback = null;
    }

    public void forgetButton(Flic2Button button) {
    }
}
