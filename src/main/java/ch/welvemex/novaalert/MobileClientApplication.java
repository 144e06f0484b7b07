/*
 * Keeps the application as a singleton that is built in two stages. onCreate reads the saved
 * settings, registers the static providers, applies the theme and marks the app as stopped,
 * leaving the object reachable through preInitInstance. The first call to getStartedInstance or
 * startIfRequested runs startApplication, which moves it into instance and then starts timing,
 * movement and notification providers, the Wi-Fi lock, and the UIBackgroundService. The
 * serviceConnection callbacks fill alertService once the bind completes. shutdown undoes the start
 * steps one by one, and the isShutDown flag keeps both start and shutdown from running twice.
 */
package ch.welvemex.novaalert;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import app.alert.AlertApplication;
import app.alert.NotificationSettings;

import app.alert2.AlertSoundPlayer;
import app.alert2.FileAlertStore;
import app.alert2.FileLogger;
import app.alert2.ResourceTextFormatter;

import app.config.AppConfig;

import app.selrera.FlicButtonManager;
import knox.KnoxController;

import app.movement.MovementSensorListener;

import app.movement2.MovementDetectionService;

import app.xml.DefaultXmlFactory;
import app.xml.XmlHandlers;
import ch.welvemex.mobile.com.xml.JSE6XMLHandlerProvider;
import ch.welvemex.mobile.com.xml.XMLHandlerFactory;

import alarm.NovaAlertService;

import bootstrap.ContextInstaller;

import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.ExitActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import connection.DeviceCallbacks;
import connection.NotifyRegistry;
import connection.Persistence;

import de.psdev.licensesdialog.LicenseResolver;

import app.diagnostics.AsyncRunner;
import app.diagnostics.LevelFilteringLoggerProvider;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ThreadTimingProvider;
import app.diagnostics.Timing2;

import app.biometric.MxparserLicense;

import java.util.Locale;

/**
 * Implements a class for handling the application's main instance
 *
 */
public class MobileClientApplication extends AlertApplication {

    /**
     * Set at the end of initializeSettings and cleared when startApplication moves the object into
     * instance, so at most one of the two statics is set at a time.
     */
    private static MobileClientApplication preInitInstance;

    static {
        // These static fields are inherited, and they are filled in when the class loads, before
        // any instance exists.
        appVersion = "ANDROID-v11.0.4.16";
        channel = "ch.welvemex.novaalert";
        buildFlavor = "original";
    }

    /**
     * Runs before attachBaseContext and onCreate, so activityClass is already set when the base
     * class starts its setup.
     */
    public MobileClientApplication() {
        System.out.println("CONSTRUCTING AN ANDROIDMOBILECLIENT");
        AlertApplication.activityClass = BaseActivity.class;
    }


    /**
     * The application MobileClientApplication instance, known at all places
     */
    private static MobileClientApplication instance;


    /**
     * Hold the lock over the wifi 
     */
    private WifiManager.WifiLock wifiLock;

    /**
     * The logger
     */
    private static Logger2 logger;

    /**
     * Created and installed as the Timing2 provider in registerServices, started in
     * startApplication and stopped in shutdown.
     */
    private ThreadTimingProvider timingProvider;

    /**
     * True means stopped. onCreate sets it, startApplication clears it and shutdown sets it again;
     * ensureStarted and the early returns in startApplication and shutdown all depend on it.
     */
    private boolean isShutDown;
    /**
     * Written only by setReportingEnabled, and returned by isReportingEnabled unless the launch is
     * a baseline launch.
     */
    private boolean telemetryEnabled;

    /**
     * Reads from preInitInstance before the first start and from instance afterwards. It returns
     * true only when a watch emergency is configured and the watch is enabled, and it throws if
     * onCreate has not yet run.
     */
    public static boolean isFullyInitialized() {
        if (preInitInstance != null || instance != null) {
            if (preInitInstance != null) {
                return preInitInstance.appSettings.isWatchEmergencyConfigured() && preInitInstance.appSettings.isWatchEnabled();
            } else {
                return instance.appSettings.isWatchEmergencyConfigured() && instance.appSettings.isWatchEnabled();
            }
        }
        throw new RuntimeException("AndroidMobileClientApplication should be preInitialized by now!");
    }

    /**
     * starts the application if the user requested it and it is not started yet
     */
    public static void startIfRequested() {
        // After the first start preInitInstance is null, so a later call reaches the exception
        // branch below instead of returning quietly.
        if (preInitInstance != null) {
            if (!preInitInstance.appSettings.isStartOnStartup()) {
                logger.info("Not starting AndroidMobileClient because it is not requested by the user!");
                return;
            } else {
                // instance is still null at this point, so this call runs startApplication on
                // preInitInstance.
                MobileClientApplication.getStartedInstance();
            }
        } else {
            throw new RuntimeException("AndroidMobileClientApplication should be preInitialized by now!");
        }
    }

    /**
     * Called from onCreate. registerServices runs first so that timingProvider is assigned before
     * startApplication uses it, and preInitInstance is set last so the static accessors only find
     * the app once appSettings exists.
     */
    private void initializeSettings() {
        // prepare services
        registerServices();

        logger.info("Initializing Mobile Client");

        messages = new ResourceTextFormatter(getBaseContext().getResources());

        NotificationSettings notificationSettings = new NotificationSettings(PreferenceManager.getDefaultSharedPreferences(this), messages);
        // One NotificationSettings object serves as both components and appSettings, so a change
        // through either one is seen by the other.
        components = notificationSettings;
        appSettings = notificationSettings;
        LevelFilteringLoggerProvider.setLevel(notificationSettings.getLogLevels());
        // setReportingEnabled writes into appSettings, so it has to come after the assignment
        // above.
        setReportingEnabled(appSettings.isTelemetryEnabled());
        preInitInstance = this;
    }

    /**
     * Started and not shut down. (The flag set through setReportingEnabled is the welcome-screen
     * flag of NovaAlertService.setWelcomeScreen, cleared once the app is configured; it does not
     * tell whether the app runs.)
     */
    public static boolean isRunning() {
        // True only when instance is set and isShutDown is false.
        return isAppAlive();
    }

    /**
     * Synchronized on the same object as shutdown, so a start and a stop cannot interleave.
     */
    private synchronized void startApplication() {
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // isShutDown being false means the app is already running, so nothing is started a second
        // time.
        if (!isShutDown) {
            LoggerFactory2.getLogger(MobileClientApplication.class).debug("already started!");
            crashlytics.log("Start: Already started!");
            return;
        }
        crashlytics.log("Start: Startup MobileClientApplication");
        logger.info("starting timing provider");
        timingProvider.start();
        isShutDown = false;
        initNetworkMonitor();

        // On the first start the object moves from preInitInstance to instance. A restart after
        // shutdown finds the same object here, and a different object means the singleton has
        // broken, so it throws.
        if (instance != null) {
            logger.info("Application was started before");
            crashlytics.log("Start: Application was started before");
            if (instance != this) {
                throw new RuntimeException("Application was started before but somehow restarted in a very wrong way, instance was assigned two times to different instances and singleton is not working anymore!");
            }
        } else {
            if (preInitInstance != null) {
                instance = this;
                preInitInstance = null;
            } else {
                throw new RuntimeException("Should have preInitialized AndroidMobileClientApplication by now!");
            }
        }

        // isShutDown is already false here, so the ensureStarted call inside initResources does
        // nothing and does not recurse.
        initResources(getBaseContext());

        logger.info("Initialized Settings and messageProvider");
        KnoxController.getInstance().init(getApplicationContext());

        // acquire a wifi wake lock
        acquireWifiLock();

        logger.info("Starting Mobile Client Background Service");
        crashlytics.log("Start: Starting Mobile Client Background Service");
        // start the background service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O the service has to be started as a foreground service when the app
            // may be in the background.
            this.getApplicationContext().startForegroundService(new Intent(this, UIBackgroundService.class));
        } else {
            this.getApplicationContext().startService(new Intent(this, UIBackgroundService.class));
        }
        crashlytics.log("Start: Service started..");
        logger.info("Service started...");
        // alertService is only filled later by onServiceConnected, so it can still be null when
        // this method returns.
        bindBackgroundService(); // bind to the service so we can send commands to it
        logger.info("All running...");
        crashlytics.log("Start: All running...");
    }

    static Logger2 getLogger() {
        return logger;
    }

    /**
     * Returns null before the first start; it does not start the app.
     */
    static MobileClientApplication getApplicationInstance() {
        return instance;
    }

    /**
     * Does nothing unless the app is running. It finishes the caller's task, opens ExitActivity in
     * a new cleared task, and hands shutdown(true, reason) to AsyncRunner, which ends by killing
     * the process.
     */
    public static void shutdownApplication(Activity activity, final DisconnectReason reason) {
        if (!MobileClientApplication.isAppAlive()) {
            logger.warn("Application already shut down!");
            return;
        }
        logger.info("--- Shutting down NovaAlert ---");
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("Stop: Shutting down NovaAlert");
        if (activity != null) {
            // 0 is Activity.RESULT_CANCELED.
            activity.setResult(0);
            activity.finishAffinity();
        }

        try {
            Intent i = new Intent(instance.getApplicationContext(), ExitActivity.class);
            // NEW_TASK is required when an activity is started from the application context, and
            // CLEAR_TASK removes the activities left in that task.
            i.setFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
            instance.getApplicationContext().startActivity(i);
        } catch (Exception e) {
            // The failure is only logged, and the shutdown below still runs.
            logger.error("Unexpected exception while starting ExitActivity");
        }
        // shut down asynchronously
        AsyncRunner.runAsync("Stopping Novaalert", new Runnable() {
            @Override
            public void run() {
                // instance is read when the task runs and not when it is queued.
                MobileClientApplication.getApplicationInstance().shutdown(true, reason);
            }
        });
    }

    /**
     * The mode is set only when it differs from the current default, because changing it can
     * recreate the running activities. A theme value outside the three cases leaves the mode
     * unchanged.
     */
    public static void applyTheme(AppConfig.ThemeType themeType) {
        int currentMode = AppCompatDelegate.getDefaultNightMode();

        switch (themeType) {
            case Dark: {
                if (currentMode != AppCompatDelegate.MODE_NIGHT_YES) {
                    logger.debug("Theme: Switch to dark theme");
                    //Switch to dark mode.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
            }
            break;
            case Light: {
                if (currentMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    logger.debug("Theme: Switch to light theme");
                    //Switch to light mode.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
            break;
            case System: {
                if (currentMode != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                    logger.debug("Theme: Switch to System theme");
                    //Switch to system mode.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
                break;
            }
        }
    }

    /**
     * A new lock is created on every start. Because it is not reference counted, the single
     * release in shutdown frees it.
     */
    private void acquireWifiLock() {
        // obtain a wifi wakelock

        wifiLock = wifiManager.createWifiLock("NovaAlertWiFiLock");
        wifiLock.setReferenceCounted(false); // no reference counting, acquire/release are paired directly

        // Acquire the lock
        wifiLock.acquire();

    }

    /**
     * Starts the app only when it is stopped, which makes it safe to call from any accessor.
     */
    private void ensureStarted() {
        if (isShutDown) {
            LoggerFactory2.getLogger(MobileClientApplication.class).debug("need to startup application");
            startApplication();
        }
    }

    /**
     * First call: instance is null, so preInitInstance.startApplication sets instance, and
     * ensureStarted then finds it running. After a shutdown, instance is kept, and ensureStarted
     * starts it again. The method throws if onCreate has not yet run.
     */
    public static MobileClientApplication getStartedInstance() {
        if (instance == null) {

            if (preInitInstance != null) {
                preInitInstance.startApplication();
            } else {
                throw new RuntimeException("The Application was required onCreate was not yet called!");
            }
        }
        instance.ensureStarted();
        return instance;
    }

    /**
     * Never starts the app, unlike getStartedInstance.
     */
    public static MobileClientApplication getInstanceOrNull() {
        return instance;
    }

    public static boolean isHoneywellDevice() {
        // Compares Build.MANUFACTURER without regard to case.
        return "Honeywell".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAppAlive() {
        return instance != null && !instance.isShutDown;
    }

    /**
     * The ensureStarted call means that calling this on a stopped app starts it. messages is cast
     * to the ResourceTextFormatter created in initializeSettings.
     */
    public void initResources(Context context) {
        ensureStarted();
        if (messages != null) {
            ((ResourceTextFormatter) messages).initialize(context.getResources());
        }
    }

    /**
     * These providers are static and global, and they are set once per onCreate through
     * initializeSettings.
     */
    protected void registerServices() {
        // register services
        XmlHandlers.setProvider(new DefaultXmlFactory());
        XMLHandlerFactory.setProvider(new JSE6XMLHandlerProvider());
        Persistence.setProvider(new FileAlertStore(getApplicationContext()));
        Timing2.setProvider(timingProvider = new ThreadTimingProvider());
    }

    @Override
    public DeviceCallbacks getAlertService() {
        // Null until onServiceConnected runs, and null again after an unbind or a disconnect.
        return alertService;
    }

    /**
     * Same as initResources but without starting the app; wrapBaseContext uses it.
     */
    public void updateResources(Context context) {
        if (messages != null) {
            ((ResourceTextFormatter) messages).initialize(context.getResources());
        }
    }

    /**
     * The archive and file counts share the "LOG_CONFIGURATION" string, default "4;10". Archives
     * use AppConfig.parseSecondInt and files use AppConfig.parseFirstInt.
     */
    @Override
    protected int getDefaultMaxLogArchives() {
        // The preferences are read again on every call, so a change takes effect the next time the
        // log limits are asked for.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String config = (prefs.getString("LOG_CONFIGURATION", "4;10"));
        return AppConfig.parseSecondInt(config);
    }

    @Override
    protected int getDefaultMaxLogFileSizeMb() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The value must be stored as an int, because getInt throws ClassCastException for a
        // stored value of another type. The default is 10 when the key is missing.
        return prefs.getInt("MAX_LOG_FILE_SIZE", 10);
    }

    /**
     * Each step has its own try block so that one failure does not skip the rest. The service is
     * told to disconnect while it is still bound, and only after that is it unbound.
     */
    public synchronized void shutdown(boolean killProcess, final DisconnectReason reason) {
        if (isShutDown) {
            logger.warn("Application already shut down!");
            return;
        }
        isShutDown = true;
        logger.debug("starting to shutdown ");
        try {
            if (alertService != null) {
                alertService.disconnect(reason);
            }
        } catch (Exception e) {
            logger.error("Unexpected Exception whie stopping BackgroundService!", e);
        }
        try {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
            logger.error("Unexpected Exception while releasing wake lock!", e);
        }
        try {
            timingProvider.stop2();
        } catch (Exception e) {
            logger.error("Unexpected Exception while stopping timing provider!", e);
        }
        try {
            unbindBackgroundService();
        } catch (Exception e) {
            logger.error("Unexpected Exception while disconnecting from BackgroundService!", e);
        }

        // Unbinding alone does not stop a service that was started with startService or
        // startForegroundService, so it is stopped explicitly here.
        stopService(new Intent(this, UIBackgroundService.class));

        logger.info("StoppedMobile Client Background Service");

        if (killProcess) {
            logger.info("Shutdown successful - Now kill Processes and exit Application");
            // File logging is stopped before the process is killed, and System.exit follows
            // killProcess.
            FileLogger.stopLogging();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    protected int getDefaultMaxLogFiles() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String config = (prefs.getString("LOG_CONFIGURATION", "4;10"));
        // Same preference string as the archive count, but read with parseFirstInt.
        return AppConfig.parseFirstInt(config);
    }

    @Override
    public void onAppStarted() {
        // The restart request is only passed on when the background service is bound.
        if (alertService != null) {
            alertService.onRestartRequested();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the base context is already in place when the
        // installer gets this object.
        ContextInstaller.install(this);
    }

    @Override
    public boolean isReportingEnabled() {
        // On a baseline launch reporting is off no matter what telemetryEnabled holds.
        return AlertApplication.isBaselineLaunch() ? false : telemetryEnabled;
    }

    @Override
    protected void initNetworkMonitor() {
        super.initNetworkMonitor();
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        MovementDetectionService.setValuesProvider(new MovementSensorListener(
                appSettings,
                (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE),
                powerManager,
                getApplicationContext()
        ));
        NotifyRegistry.setProvider(new AlertSoundPlayer(getApplicationContext(), (Vibrator) getSystemService(VIBRATOR_SERVICE)));
    }

    @Override
    protected void initServices() {
        super.initServices();
        // logger is static and assigned only here; the static methods that log depend on it being
        // set.
        logger = LoggerFactory2.getLogger(MobileClientApplication.class);
    }

    @Override
    public void setReportingEnabled(boolean crashReportingEnabled) {
        // The same flag is also written to appSettings through setFirstLaunch, so appSettings must
        // exist before this is called.
        this.telemetryEnabled = crashReportingEnabled;
        appSettings.setFirstLaunch(crashReportingEnabled);
    }

    @Override
    public void reset() {
        try {
            // A failure while applying the theme is logged and not passed on.
            applyTheme(getAppSettings().getTheme());
        } catch (Exception e) {
            logger.error("Failed to apply theme! " + e.getMessage(), e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("CREATING AN ANDROIDMOBILECLIENT");

        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("Start: Creating AndroidMobileClient");
        initializeSettings();
        applyTheme(appSettings.getTheme());
        isShutDown = true;
        LicenseResolver.registerLicense(new MxparserLicense());
        FlicButtonManager.getInstance().init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only on emulated processes, so on a device shutdown has to
        // come from shutdownApplication.
        shutdown(true, DisconnectReason.REGULAR_SHUTDOWN);
    }

    @Override
    public ContextWrapper wrapBaseContext(Context context) {
        final String language = getNotificationSettings().getLanguage();
        if (language != null && !language.equals("device")) {
            Configuration conf = context.getResources().getConfiguration();
            if (!language.isEmpty()) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                conf.setLocale(locale);
                context = context.createConfigurationContext(conf);
            }
            updateResources(context);
        } else {
            logger.debug("using default language");
        }
        return new ContextWrapper(context);
    }

    /**
     * Socket connection to the background service for communication
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // The cast to LocalBinder only works when the service runs in this process. The callback
        // comes after bindService returns, on the main thread.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MobileClientApplication.getLogger().debug("onServiceConnected");
            // we've bound to NovaAlertService
            NovaAlertService.LocalBinder binder = (NovaAlertService.LocalBinder) service;
            alertService = binder.getService();
            MobileClientApplication.getLogger().debug("Connection to backgroundService opened");
            FirebaseCrashlytics.getInstance().log("Start: Connection to backgroundService opened");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service process dies, not after unbindService, which is
            // why unbindBackgroundService clears alertService itself.
            MobileClientApplication.getLogger().debug("Connection to backgroundService closed");
            FirebaseCrashlytics.getInstance().log("Start; Connection to backgroundService closed");
            alertService = null; // no connection anymore
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. A false result from bindService
     * means no binding was made, and that is turned into an exception.
     */
    protected void bindBackgroundService() {
        if (alertService != null) {
            throw new RuntimeException("already connected to background service");
        }
        Intent intent = new Intent(this, UIBackgroundService.class);
        if (!bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            throw new RuntimeException("Could not bind to background service!");
        }
    }

    /**
     * unbindService throws IllegalArgumentException when nothing is bound, and shutdown catches
     * and logs that.
     */
    protected void unbindBackgroundService() {
        // Detach our existing connection.
        unbindService(serviceConnection);
        alertService = null;
    }

}
