package app.alert;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.SocketFactory;

import ch.welvemex.novaalert.R;

import app.alert2.FileLogger;
import app.alert2.NetworkHandoverMonitor;
import app.alert2.TransportCipher;
import app.alert3.Alert;
import app.config.AppConfig;
import app.diagnostics.AppFiles;
import app.diagnostics.Asserts;
import app.diagnostics.CancelableProgressListener;
import app.diagnostics.CompositeLoggerFactory;
import app.diagnostics.ConsoleLoggerProvider;
import app.diagnostics.Encryption;
import app.diagnostics.FilteringLoggerProvider;
import app.diagnostics.LevelFilteringLoggerProvider;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.NetworkListener;
import app.diagnostics.NetworkType;
import app.diagnostics.ReportType;
import connection.DeviceCallbacks;
import connection.EventListener;
import connection.NetworkSettings;
import connection.SocketProviderHolder;
import connection.StringResources;
import alarm.NovaAlertService;
import ch.welvemex.androidbase.SettingsManager;
import ch.welvemex.androidbase.providers.AndroidAccusticBackgroundProvider;
import ch.welvemex.androidbase.providers.AndroidEncryptionProvider;
import ch.welvemex.androidbase.providers.AndroidMessagesProvider;
import ch.welvemex.androidbase.providers.AndroidSocketProvider;
import ch.welvemex.mobile.common.EncryptionManager;
import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ThreadBasedTimingProvider;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.AccusticBackgroundProvider;
import ch.welvemex.mobile.controller.BackgroundService;
import ch.welvemex.mobile.controller.IDebugConnectionEventsListener;
import ch.welvemex.mobile.controller.IProactiveHandoverManager;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.PersistanceManager;
import ch.welvemex.androidbase.providers.AndroidPerststanceProvider;

/**
 * Base of the application object. It holds the settings, the text provider and the connection to
 * the background service, sets up logging, the socket and encryption providers, and builds the
 * support archive of the error report. The subclass assigns appSettings, components and messages
 * and binds alertService.
 */
public abstract class AlertApplication extends Application {

    public static String appVersion = "ANDROID-unknown";
    public static String buildFlavor = "";
    /**
     * The application id. It is the prefix of the notification channel ids and the package that
     * the app's own broadcasts are limited to.
     */
    public static String channel = "";
    /**
     * The package name of the running app, set in onCreate.
     */
    public static String packageName = "";

    public final static String FLAVOR_MAIN = "main";
    public final static String FLAVOR_BETA = "beta";
    public final static String FLAVOR_PDSG = "pdsg";
    public final static String FLAVOR_PDSG_BETA = "pdsgBeta";

    /**
     * The activity that createMainIntent brings to the front; set by the subclass before onCreate.
     */
    public static Class<? extends Activity> activityClass;

    /**
     * Keys left out of the sysinfo text.
     */
    private static final List<String> protectedConfigKeys = new ArrayList<String>() {
        {
            add("PASSWORD");
            add("USERNAME");
            add("MASTER_URI");
            add("SLAVE_URI");
            add("SHUTDOWN_PASSWORD");
            add("LONE_WORKER_ALERT_PIN");
            add("ADMIN_PASSWORD");
            add("__PRIVATE_KEY_ALIAS_TO_USE__");
            add("dont_need_defaults");
            add("variations_seed_native_stored");
            add("KPE_LICENSE");
            add("CAN_SEE_KPE_SETTINGS");
        }
    };

    /**
     * Set only by a launch that records the app's baseline profile (sample data, all dashboard
     * sections, no welcome screen). A normal launch leaves it false.
     */
    private static boolean baselineLaunch = false;

    /**
     * When set, the welcome screen counts as configured whatever the stored flag says. A normal
     * launch leaves it false.
     */
    private static boolean welcomeForced = false;

    private static AlertApplication instance;

    private Date startedAt;

    protected AppConfig appSettings;
    protected NotificationConfig components;
    protected StringResources messages;
    protected DeviceCallbacks alertService;

    /**
     * The controller's settings: one instance, shared by the controller (NovaAlertService) and
     * the controller's socket provider.
     */
    protected Configuration controllerConfiguration;
    protected WifiManager wifiManager;

    private NetworkHandoverMonitor networkMonitor;

    public AlertApplication() {
        super();
    }

    public static AlertApplication getInstance() {
        return instance;
    }

    public static boolean isBaselineLaunch() {
        return baselineLaunch;
    }

    public static boolean isWelcomeForced() {
        return welcomeForced;
    }

    /**
     * With buildFlavor left empty, this is false.
     */
    public static boolean isBeta() {
        return buildFlavor.contentEquals(FLAVOR_BETA) || buildFlavor.contentEquals(FLAVOR_PDSG_BETA);
    }

    public static String getFlavorSuffix() {
        switch (buildFlavor) {
            case FLAVOR_BETA:
                return "-Beta";
            case FLAVOR_PDSG_BETA:
            case FLAVOR_PDSG:
                return "-PVSG";
            default:
                return "";
        }
    }

    public static String getBetaLabel() {
        switch (buildFlavor) {
            case FLAVOR_PDSG_BETA:
            case FLAVOR_BETA:
                return "Beta";
            default:
                return "";
        }
    }

    /**
     * Decided by the flavor alone: true only for pdsg and pdsgBeta.
     */
    public static boolean isPvsgBuild(Context context) {
        switch (buildFlavor) {
            case FLAVOR_PDSG_BETA:
            case FLAVOR_PDSG:
                return true;
            default:
                return false;
        }
    }

    private static boolean isLowRamDevice(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null)
                return activityManager.isLowRamDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only low-RAM devices can qualify; then the Go edition is told by its preinstalled apps.
     */
    public static boolean isAndroidGo(Context context) {
        if (!isLowRamDevice(context))
            return false;

        boolean gmailGo = isPreInstalledApp(context, "com.google.android.gm.lite");
        boolean youtubeGo = isPreInstalledApp(context, "com.google.android.apps.youtube.mango");
        boolean searchGo = isPreInstalledApp(context, "com.google.android.apps.searchlite");
        boolean assistantGo = isPreInstalledApp(context, "com.google.android.apps.assistant");

        return searchGo | assistantGo | (gmailGo & youtubeGo);
    }

    private static boolean isPreInstalledApp(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                isInstalled = (info.applicationInfo.flags &
                        (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;
    }

    /**
     * True when the device shows its lock screen, unless the lock screen state is to be ignored.
     */
    public static boolean isKeyguardLocked2(Context context, boolean ignoreLockScreen) {
        if (ignoreLockScreen) {
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    public static Intent createMainIntent(Context context) {
        // The subclass sets activityClass before this is called.
        Asserts.assertTrue(activityClass != null, "Must have a mainActivity Class set by now!");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(context, activityClass));
        // NEW_TASK allows starting from a non-activity context. CLEAR_TOP with SINGLE_TOP reuses
        // an existing instance through onNewIntent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, so getInstance works during the provider setup below.
        instance = this;
        packageName = getPackageName();

        startedAt = new Date();

        AppFiles.setBaseDir(getFilesDir());
        // The controller's file transfers (FileController) keep the same Attachments folder.
        ch.welvemex.mobile.common.FileUtils.initializeFileDirectories(getFilesDir());

        initServices();
    }

    /**
     * Sets up logging. Before the settings exist, the file logger takes its sizes from
     * getDefaultMaxLogFileSizeMb (file size in MB), getDefaultMaxLogFiles (number of files) and
     * getDefaultMaxLogArchives (number of archives).
     */
    protected void initServices() {
        try {
            File logDir = new File(getFilesDir().getAbsolutePath() + "/Logs/");
            logDir.mkdir();
            AppFiles.setRootPath(getFilesDir().getAbsolutePath() + "/Logs");
            LoggerFactory2.setProvider(new FilteringLoggerProvider(
                    new CompositeLoggerFactory(
                            new LevelFilteringLoggerProvider(
                                    new FileLogger(getDefaultMaxLogFileSizeMb(), getDefaultMaxLogFiles(), getDefaultMaxLogArchives()),
                                    isBeta()),
                            new ConsoleLoggerProvider()),
                    createLogFilter()));
        } catch (Exception e) {
            // can't write the log files: log to the console only, still filtered
            e.printStackTrace();
            LoggerFactory2.setProvider(new FilteringLoggerProvider(new ConsoleLoggerProvider(), createLogFilter()));
        }
        loadControllerProviders();
    }

    /**
     * The controller (ch.welvemex.mobile.controller) logs through the older LoggerFactory and
     * times through the older Timing: its loggers write to the logging set up above, and its
     * tasks run on threads. It keeps its alerts and settings through PersistanceManager and plays
     * the not-connected sound through AccusticBackgroundProvider.
     */
    protected void loadControllerProviders() {
        LoggerFactory.setProvider(clazz -> {
            final Logger2 target = LoggerFactory2.getLogger(clazz);
            return new Logger() {
                @Override public void debug(String message) { target.debug(message); }
                @Override public void debug(String message, Throwable throwable) { target.debug(message, throwable); }
                @Override public void info(String message) { target.info(message); }
                @Override public void info(String message, Throwable throwable) { target.info(message, throwable); }
                @Override public void warn(String message) { target.warn(message); }
                @Override public void warn(String message, Throwable throwable) { target.warn(message, throwable); }
                @Override public void error(String message) { target.error(message); }
                @Override public void error(String message, Throwable throwable) { target.error(message, throwable); }
                @Override public void fatal(String message) { target.fatal(message); }
                @Override public void fatal(String message, Throwable throwable) { target.fatal(message, throwable); }
            };
        });
        Configuration.initLogger();
        ThreadBasedTimingProvider controllerTiming = new ThreadBasedTimingProvider();
        controllerTiming.startup();
        Timing.setProvider(controllerTiming);
        PersistanceManager.setProvider(new AndroidPerststanceProvider(getApplicationContext()));
        AccusticBackgroundProvider.setProvider(new AndroidAccusticBackgroundProvider(getApplicationContext(), (Vibrator) getSystemService(Context.VIBRATOR_SERVICE)));
    }

    /**
     * The controller's settings, created on first use from the default shared preferences.
     */
    public synchronized Configuration getControllerConfiguration() {
        if (controllerConfiguration == null) {
            controllerConfiguration = new SettingsManager(PreferenceManager.getDefaultSharedPreferences(this), new AndroidMessagesProvider(getResources()));
        }
        return controllerConfiguration;
    }

    /**
     * The controller of the bound background service; null while none is bound.
     */
    private BackgroundService getController() {
        return alertService instanceof NovaAlertService ? ((NovaAlertService) alertService).getController() : null;
    }

    private IStatisticsReporter getStatisticsReporter() {
        BackgroundService controller = getController();
        return controller != null ? controller.getStatisticsReporter() : null;
    }

    private FilteringLoggerProvider.FilterConfig createLogFilter() {
        return new FilteringLoggerProvider.FilterConfig() {
            @Override
            public List getFilters() {
                // Rebuilt on every call, so masking follows the current passwords. Null, and
                // nothing masked, while the settings are unset or filtering is disabled.
                final AppConfig config = appSettings;
                if (config == null || config.isLogFilteringDisabled()) {
                    return null;
                }
                List<String> filters = new ArrayList<>();
                filters.add(config.getPassword());
                filters.add(config.getValviRoAlertPin());
                filters.removeIf(value -> value == null || value.isEmpty());
                return filters;
            }

            @Override
            public String getMask() {
                return "***<filtered>***";
            }
        };
    }

    /**
     * Sets up the socket provider that picks the network for each connection, and the encryption
     * provider. Needs appSettings. Events of the network monitor go to the background service
     * while it is bound.
     */
    protected void initNetworkMonitor() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkMonitor = new NetworkHandoverMonitor(getApplicationContext(), wifiManager, connectivityManager,
                (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE),
                appSettings, new EventListener() {
                    // Every event is dropped while the background service is not bound.
                    @Override
                    public void onProactiveHandoverStats(NetworkType networkType, int cellDbm, int wifiDbm, int handoverToCellCounter, int handoverToWifiCounter, String cellExpr, String wifiExpr, Map exprValues) {
                        NetworkListener listener = getNetworkListener();
                        if (listener != null) {
                            listener.onProactiveHandoverStats(networkType, cellDbm, wifiDbm, handoverToCellCounter, handoverToWifiCounter, cellExpr, wifiExpr, exprValues);
                        }
                    }

                    @Override
                    public void onCellDbm(int cellDbm) {
                        NetworkListener listener = getNetworkListener();
                        if (listener != null) {
                            listener.onCellDbm(cellDbm);
                        }
                    }

                    @Override
                    public void onWifiDbm(int wifiDbm) {
                        NetworkListener listener = getNetworkListener();
                        if (listener != null) {
                            listener.onWifiDbm(wifiDbm);
                        }
                    }

                    @Override
                    public void onCellStatus(long ageMillis, String cellId, int cellStrength, int cellLevel, String cellCarrier, String cellNetworkType, List visibleCells) {
                        NetworkListener listener = getNetworkListener();
                        if (listener != null) {
                            listener.onCellStatus(ageMillis, cellId, cellStrength, cellLevel, cellCarrier, cellNetworkType, visibleCells);
                        }
                    }

                    @Override
                    public void onNetworkCapabilities(NetworkType type, int linkUpstreamBandwidthKbps, int linkDownstreamBandwidthKbps) {
                        NetworkListener listener = getNetworkListener();
                        if (listener != null) {
                            listener.onNetworkCapabilities(type, linkUpstreamBandwidthKbps, linkDownstreamBandwidthKbps);
                        }
                    }

                    @Override
                    public void onSignalQualityChanged(NetworkType type, NetworkListener.SignalQuality quality) {
                        NetworkListener listener = getNetworkListener();
                        if (listener != null) {
                            listener.onSignalQualityChanged(type, quality);
                        }
                    }

                    @Override
                    public void onWifiStats(String ssid, String bssid, int rssi, int frequency, List visibleAps) {
                        NetworkListener listener = getNetworkListener();
                        if (listener != null) {
                            listener.onWifiStats(ssid, bssid, rssi, frequency, visibleAps);
                        }
                    }
                }, new NetworkSettings() {
                    @Override
                    public void configureSockets(NetworkType type, SocketFactory defaultFactory, SocketFactory insecureFactory, boolean reset, boolean cached) {
                        if (alertService != null) {
                            alertService.configureSockets(type, defaultFactory, insecureFactory, reset, cached);
                        }
                    }

                    @Override
                    public InetAddress getServerAddress() {
                        // Null until the background service is bound.
                        return alertService != null ? alertService.getServerAddress() : null;
                    }
                });
        // This replaces the process-wide socket and encryption providers.
        SocketProviderHolder.setProvider(networkMonitor);
        Encryption.setProvider(new TransportCipher());

        // The controller's connections and encryption go through the older providers. Events are
        // dropped while no background service is bound.
        ch.welvemex.mobile.controller.SocketFactory.setProvider(new AndroidSocketProvider(getApplicationContext(), wifiManager, connectivityManager,
                (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE),
                getControllerConfiguration(), new IDebugConnectionEventsListener() {
                    @Override
                    public void reportWifiStats(String ssid, String bssid, int rssi, int frequency, List<IStatisticsReporter.WifiAp> visibleAccessPoints) {
                        IStatisticsReporter reporter = getStatisticsReporter();
                        if (reporter != null) {
                            reporter.reportWifiStats(ssid, bssid, rssi, frequency, visibleAccessPoints);
                        }
                    }

                    @Override
                    public void onNetworkChanged(ch.welvemex.mobile.common.NetworkType networkType, IStatisticsReporter.Availability availability) {
                        IStatisticsReporter reporter = getStatisticsReporter();
                        if (reporter != null) {
                            reporter.onNetworkChanged(networkType, availability);
                        }
                    }

                    @Override
                    public void reportNetworkCapabilities(ch.welvemex.mobile.common.NetworkType networkType, int downstream, int upstream) {
                        IStatisticsReporter reporter = getStatisticsReporter();
                        if (reporter != null) {
                            reporter.reportNetworkCapabilities(networkType, downstream, upstream);
                        }
                    }

                    @Override
                    public void reportConnectionWay(ch.welvemex.mobile.common.NetworkType connectionWay, boolean force) {
                        IStatisticsReporter reporter = getStatisticsReporter();
                        if (reporter != null) {
                            reporter.reportConnectionWay(connectionWay, force);
                        }
                    }

                    @Override
                    public void reportCellStatus(long timestamp, String cellId, int cellStrength, int cellLevel, String cellCarrier, String cellNetworkType, List<IStatisticsReporter.VisibleCell> visibleCells) {
                        IStatisticsReporter reporter = getStatisticsReporter();
                        if (reporter != null) {
                            reporter.reportCellStatus(timestamp, cellId, cellStrength, cellLevel, cellCarrier, cellNetworkType, visibleCells);
                        }
                    }

                    @Override
                    public void reportProactiveHandoverStats(ch.welvemex.mobile.common.NetworkType networkType, int cellDbm, int wifiDbm, int handoverToCellCounter, int handoverToWifiCounter, String cellExpr, String wifiExpr, Map<String, Double> exprValues) {
                        IStatisticsReporter reporter = getStatisticsReporter();
                        if (reporter != null) {
                            reporter.reportProactiveHandoverStats(networkType, cellDbm, wifiDbm, handoverToCellCounter, handoverToWifiCounter, cellExpr, wifiExpr, exprValues);
                        }
                    }

                    @Override
                    public void reportWifiDbm(int dbm) {
                        IStatisticsReporter reporter = getStatisticsReporter();
                        if (reporter != null) {
                            reporter.reportWifiDbm(dbm);
                        }
                    }

                    @Override
                    public void reportCellDbm(int dbm) {
                        IStatisticsReporter reporter = getStatisticsReporter();
                        if (reporter != null) {
                            reporter.reportCellDbm(dbm);
                        }
                    }
                }, new IProactiveHandoverManager() {
                    @Override
                    public void maybeHandover(ch.welvemex.mobile.common.NetworkType destinationWay, SocketFactory cellSocketFactory, SocketFactory wifiSocketFactory, boolean isProactive, boolean canWaitToSwitchBack) {
                        BackgroundService controller = getController();
                        if (controller != null) {
                            controller.maybeHandover(destinationWay, cellSocketFactory, wifiSocketFactory, isProactive, canWaitToSwitchBack);
                        }
                    }

                    @Override
                    public InetAddress getCurrentConnectedInetAddress() {
                        // Null until the background service is bound.
                        BackgroundService controller = getController();
                        return controller != null ? controller.getCurrentConnectedInetAddress() : null;
                    }
                }));
        EncryptionManager.setProvider(new AndroidEncryptionProvider());
    }

    private NetworkListener getNetworkListener() {
        return alertService != null ? alertService.getNetworkListener() : null;
    }

    public AppConfig getAppSettings() {
        return appSettings;
    }

    /** The SOS button add-on app (settings drawer: install entry). */
    public SosButtonManager getSosButtonManager() {
        return new SosButtonManager(this);
    }

    public AppConfig getAppConfig() {
        return appSettings;
    }

    public AppConfig getConfiguration() {
        return appSettings;
    }

    public NotificationConfig getNotificationSettings() {
        return components;
    }

    public StringResources getMessages() {
        // Throws until the subclass assigns messages.
        if (messages == null) {
            throw new RuntimeException("Message provider is not initialized!");
        }
        return messages;
    }

    public StringResources getStringResources() {
        return getMessages();
    }

    public StringResources getStrings() {
        return getMessages();
    }

    public DeviceCallbacks getAlertService() {
        return alertService;
    }

    /**
     * type must be non-null. Any type not listed falls back to the normal channel.
     */
    public NotificationConfig.ChannelConfig getAlertSound(Alert.NotificationType type) {
        NotificationConfig config = getNotificationSettings();
        switch (type) {
            case SHORT:
                return config.getShortChannel();
            case QUIET:
                return config.getQuietChannel();
            case ALARM:
                return config.getAlarmChannel();
            case SPECIAL:
                return config.getSpecialChannel();
            case NORMAL:
            default:
                return config.getNormalChannel();
        }
    }

    /**
     * Reloads the settings the running app derives from the configuration: the log level and the
     * theme.
     */
    public void applyConfiguration() {
        LevelFilteringLoggerProvider.setLevel(appSettings.getLogLevels());
        reset();
    }

    // *** Error report ***

    /**
     * Collects the log files, the given files and the sysinfo text into support.zip. Returns null
     * when nothing was collected or zipping did not succeed.
     */
    public File buildSupportArchive(final Context context, boolean includeDebugFiles, List additionalFiles, final ReportUploadListener listener) {
        List<File> files = new ArrayList<>(FileLogger.getLogFiles());
        if (additionalFiles != null) {
            files.addAll(additionalFiles);
        }

        File sysinfo = writeSysInfoFile(context);
        if (sysinfo != null) {
            files.add(sysinfo);
        }

        if (files.isEmpty()) {
            return null;
        }

        try {
            // support.zip is recreated on every call, so only one report exists at a time.
            File zipFile = new File(AppFiles.getRootPath() + "/support.zip");
            if (zipFile.exists()) {
                zipFile.delete();
            }
            zipFile.createNewFile();

            listener.showMessage(getString(R.string.zip_logs_message));
            AppFiles.ZipResult result = AppFiles.zipFiles(files.toArray(new File[0]), zipFile, listener, !includeDebugFiles);
            if (result != AppFiles.ZipResult.SUCCESS) {
                zipFile.delete();
                return null;
            }
            return zipFile;
        } catch (Exception e) {
            System.out.print("Unexpected Exception while zipping log files");
        }
        return null;
    }

    /**
     * Uploads the archive over the attachment connection. Files above 5 MB go to the background
     * upload and this returns true at once; otherwise the upload runs here with progress on the
     * listener and this returns false.
     */
    public boolean uploadErrorReport(final ReportUploadListener listener, final File zipFile, final String filename) {
        try {
            listener.onProgress(0);

            String finalFilename = filename;
            if (finalFilename == null || finalFilename.isEmpty()) {
                // Example: mobile-error-report-<yyyy-MM-dd_HH-mm-ss>-<user>_Android.zip
                finalFilename = "mobile-error-report-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + "-" + appSettings.getUsername() + "_Android.zip";
            }

            final long fileSize = zipFile.length();
            if (fileSize > 5000000) {
                alertService.uploadInBackground(zipFile, finalFilename, ReportType.ERROR_REPORT);
                return true;
            }
            alertService.uploadFile(new FileInputStream(zipFile), finalFilename, new CancelableProgressListener() {
                @Override
                public void setCancelCallback(Runnable callback) {
                    listener.setCancelCallback(callback);
                }

                @Override
                public void start() {
                    listener.showMessage(getString(R.string.uploading));
                }

                @Override
                public void onProgress(int percent) {
                    // No size text at 0 percent; it appears once the upload has moved.
                    String progressText = "";
                    if (percent > 0) {
                        long progressSize = AppFiles.percentOf(fileSize, percent);
                        progressText = Formatter.formatShortFileSize(AlertApplication.this, progressSize) + "/" + Formatter.formatShortFileSize(AlertApplication.this, fileSize);
                    }
                    listener.onProgress(percent, progressText);
                }

                @Override
                public void onComplete() {
                    listener.onFinished();
                    zipFile.delete();
                }

                @Override
                public void onError(String message) {
                    // A cancel arrives as an error whose text is "CANCELLED"; the archive is kept
                    // and handed back.
                    if ("CANCELLED".equals(message)) {
                        listener.onCancelled(zipFile);
                    } else {
                        listener.onFailed(message, zipFile);
                    }
                }
            }, ReportType.ERROR_REPORT);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed("Error uploading error report: " + e.getMessage(), zipFile);
        }
        return false;
    }

    private File writeSysInfoFile(Context context) {
        File file = new File(AppFiles.getRootPath() + "/sysinfo.txt");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            try (OutputStream stream = new FileOutputStream(file, true)) {
                stream.write(buildSysInfo(context).getBytes(StandardCharsets.UTF_8));
                stream.flush();
            }
        } catch (Exception e) {
            System.out.print("Unexpected Exception while generating sysinfo files");
            return null;
        }
        return file;
    }

    /**
     * The system information text: version, build, settings (without the protected keys),
     * network interfaces and key stores.
     */
    public String buildSysInfo(Context context) {
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH.mm.ss.SSS");

        StringBuilder result = new StringBuilder();
        result.append("Application Version: " + appVersion + " " + getBetaLabel());
        result.append("\nInstallID: " + appSettings.getDeviceId());
        result.append("\nStarted at: " + df.format(startedAt));
        result.append("\nNow is: " + df.format(new Date()));

        addBuildInformation(result, context);
        addCurrentConfiguration(result, context);
        addCurrentNetworkInterfaces(result);
        debugKeyStore(result, "AndroidKeyStore");
        debugKeyStore(result, "AndroidCAStore");

        return result.toString();
    }

    private static String byte2HexFormatted(byte[] arr) {
        StringBuilder hex = new StringBuilder(arr.length * 3);
        for (int i = 0; i < arr.length; i++) {
            hex.append(String.format("%02X", arr[i] & 0xff));
            if (i < (arr.length - 1))
                hex.append(':');
        }
        return hex.toString();
    }

    private void debugKeyStore(StringBuilder result, final String storeName) {
        result.append("\n\n" + storeName + "\n-----------");
        try {
            KeyStore ks = KeyStore.getInstance(storeName);
            ks.load(null);
            result.append("\nEntry count:" + ks.size());

            Enumeration<String> aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate c = ks.getCertificate(alias);
                if (c instanceof X509Certificate) {
                    X509Certificate xc = (X509Certificate) c;
                    MessageDigest digest = MessageDigest.getInstance("SHA1");
                    result.append("\n-X509Certificate-Alias: " + alias + " [Issuer: " + xc.getIssuerX500Principal().getName()
                            + ", Subject: " + xc.getSubjectX500Principal().getName()
                            + ", Thumbprint: " + byte2HexFormatted(digest.digest(xc.getEncoded()))
                            + ", From: " + xc.getNotBefore() + " - " + xc.getNotAfter() + "] ");
                } else if (c != null) {
                    result.append("\n-Certificate-Alias: " + alias + " " + c.getType() + " " + Base64.getEncoder().encodeToString(c.getEncoded()));
                }
            }
        } catch (Exception e) {
            result.append("Error opening: " + e);
        }
    }

    private void addBuildInformation(StringBuilder result, Context context) {
        result.append("\n\nBUILDINFO\n----------");
        result.append("\nAndroid Buildversion: " + Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")[" + Build.VERSION.INCREMENTAL + "]");
        result.append("\nIs AndroidGo: " + isAndroidGo(context));
        result.append("\nIs LowRamDevice: " + isLowRamDevice(context));
        result.append("\nBoard: " + Build.BOARD);
        result.append("\nBootloader: " + Build.BOOTLOADER);
        result.append("\nBrand: " + Build.BRAND);
        result.append("\nDevice: " + Build.DEVICE);
        result.append("\nDisplay: " + Build.DISPLAY);
        result.append("\nFingerprint: " + Build.FINGERPRINT);
        result.append("\nHardware: " + Build.HARDWARE);
        result.append("\nHost: " + Build.HOST);
        result.append("\nId: " + Build.ID);
        result.append("\nManufacturer: " + Build.MANUFACTURER);
        result.append("\nModel: " + Build.MODEL);
        result.append("\nProduct: " + Build.PRODUCT);
        result.append("\nRadio: " + Build.getRadioVersion());
        result.append("\nTags: " + Build.TAGS);
        result.append("\nTime: " + Build.TIME);
        result.append("\nType: " + Build.TYPE);
        result.append("\nUser: " + Build.USER);
    }

    private void addCurrentConfiguration(StringBuilder result, Context context) {
        result.append("\n\nCONFIGURATION\n------------");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Sorted by key so the output order is stable between reports.
        Map<String, ?> sortedMap = new TreeMap<>(sp.getAll());
        for (Map.Entry<String, ?> entry : sortedMap.entrySet()) {
            if (!protectedConfigKeys.contains(entry.getKey())) {
                result.append("\n" + entry.getKey() + ": (" + entry.getValue() + ")");
            }
        }
    }

    private void addCurrentNetworkInterfaces(StringBuilder result) {
        result.append("\n\nNETWORK INTERFACES\n---------------------\n");
        try {
            for (Enumeration<NetworkInterface> f = NetworkInterface.getNetworkInterfaces(); f.hasMoreElements(); ) {
                NetworkInterface inter = f.nextElement();
                result.append("\t").append(inter.getName()).append(" isLoopback=").append(inter.isLoopback()).append(" isP2P=")
                        .append(inter.isPointToPoint()).append(" isVirtual=").append(inter.isVirtual()).append(" IsUp=")
                        .append(inter.isUp()).append("\n");
                Enumeration<InetAddress> addresses = inter.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    result.append("\t\t").append(addresses.nextElement().toString()).append("\n");
                }
            }
        } catch (Exception e) {
            result.append("Exception reading interfaces:" + e.toString());
        }
    }

    // *** Hooks of the subclass ***

    public abstract boolean isReportingEnabled();

    public abstract void setReportingEnabled(boolean enabled);

    /**
     * Log file size in MB before the settings exist.
     */
    protected abstract int getDefaultMaxLogFileSizeMb();

    /**
     * Number of log files before the settings exist.
     */
    protected abstract int getDefaultMaxLogFiles();

    /**
     * Number of log archives before the settings exist.
     */
    protected abstract int getDefaultMaxLogArchives();

    public abstract void onAppStarted();

    public abstract void reset();

    /**
     * Wraps an activity's base context with the configured language.
     */
    public abstract ContextWrapper wrapBaseContext(Context context);

    /**
     * Progress of building and uploading the error report.
     */
    public interface ReportUploadListener extends CancelableProgressListener {
        void showMessage(String message);

        void onProgress(int percent, String currentFile);

        void onFailed(String message, File archivedFile);

        void onCancelled(File archivedFile);

        void onFinished();
    }
}
