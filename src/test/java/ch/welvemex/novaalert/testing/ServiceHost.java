package ch.welvemex.novaalert.testing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.background.UIBackgroundService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/**
 * Robolectric does not create services on startService/bindService as Android does: this creates
 * the app's background service the way the system would and hands its binder to bindService.
 */
public final class ServiceHost {
    /** The background service created last (see stopApplicationAndService). */
    private static ServiceController<UIBackgroundService> created;

    private ServiceHost() {}

    public static UIBackgroundService createBackgroundService(Application app) {
        // The device's battery: its state is a sticky broadcast, which the supervision reads when it starts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        Intent intent = new Intent(app, UIBackgroundService.class);
        ServiceController<UIBackgroundService> controller = Robolectric.buildService(UIBackgroundService.class, intent);
        // The binder is known before onCreate, so a bind that the creation lets through finds it.
        IBinder binder = controller.get().onBind(intent);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UIBackgroundService.class), binder);
        created = controller;
        return controller.create().get();
    }

    /**
     * As stopApplication, then the service destroyed as Android destroys it once the app has stopped
     * it (Robolectric does not), so that its listeners on in-process links (the watch's) go with it.
     */
    public static void stopApplicationAndService() {
        stopApplication();
        if (created != null) {
            created.destroy();
            created = null;
        }
    }

    /**
     * Shuts the app down without ending the process. Robolectric calls Application.onTerminate
     * after each test, which a device never does; the app's onTerminate would end the JVM.
     */
    public static void stopApplication() {
        MobileClientApplication app = MobileClientApplication.getInstanceOrNull();
        if (app != null) {
            app.shutdown(false, DisconnectReason.REGULAR_SHUTDOWN);
        }
        // A device starts a new process for the next start; Robolectric keeps the classes, so the
        // next test's Application must not find this one as the started instance.
        try {
            java.lang.reflect.Field instance = MobileClientApplication.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's next process, as the launcher or the boot broadcast starts it: the app stopped as at
     * its process end, then the Application created again with the settings the last one stored.
     */
    public static void newProcess() {
        stopApplication();
        RuntimeEnvironment.getApplication().onCreate();
    }
}
