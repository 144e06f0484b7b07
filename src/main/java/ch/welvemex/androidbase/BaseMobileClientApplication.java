/*
 * Serves as the shared application base. At start-up it records itself as the process-wide
 * instance and installs logging and timing. The logging writes to files and the console and masks
 * configured secrets. Later, once config has been assigned, loadConfiguredProviders installs
 * socket and encryption providers, whose callbacks forward network statistics and handover
 * requests to the background service when one is set. It also builds support bundles: log files, a
 * system-information text, a gzipped user-configuration JSON, an optional connection CSV and
 * exit-reason traces are zipped into one archive. That archive is uploaded in bulk or in the
 * background depending on its size. Static helpers answer build-flavor questions and inspect the
 * device for low RAM, preinstalled system apps and profile owners.
 */
package ch.welvemex.androidbase;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import ch.welvemex.androidbase.providers.AndroidEncryptionProvider;
import ch.welvemex.androidbase.providers.AndroidSocketProvider;
import ch.welvemex.androidbase.providers.FileLoggerProvider;
import ch.welvemex.mobile.com.rspmd.RSPMDSocket;
import ch.welvemex.mobile.common.AssertUtils;
import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.CombinedLoggingProvider;
import ch.welvemex.mobile.common.EncryptionManager;
import ch.welvemex.mobile.common.FileUtils;
import ch.welvemex.mobile.common.FilteringLoggerProvider;
import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.common.IStoppableProgress;
import ch.welvemex.mobile.common.LogLevelRestrictingProvider;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.NetworkType;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.SystemOutLoggerProvider;
import ch.welvemex.mobile.common.ThreadBasedTimingProvider;
import ch.welvemex.mobile.common.Timing;
import connection.TimedException;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.IBulkFileUploader;
import ch.welvemex.mobile.controller.IDebugConnectionEventsListener;
import ch.welvemex.mobile.controller.IProactiveHandoverManager;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.mobile.domain.IncommingAlert;

import com.google.gson.GsonBuilder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.net.SocketFactory;

/**
 * Subclasses supply the log limits used before configuration exists, language switching, the
 * welcome-screen flag and the phone-state listener. createBringToForegroundIntent needs
 * mainActivityClass to be set first.
 */
public abstract class BaseMobileClientApplication extends Application {

    public static String SMS_ADD_ON_APP_ID = "ch.welvemex.novaalertsms";
    public static String PANIC_BUTTON_APP_ID = "ch.welvemex.novaalertsos";

    public final static int REQUIRED_SOS_APP_VERSION = 3;

    /**
     * Mutable build metadata with placeholder defaults. While FLAVOR stays empty, no flavor
     * constant matches: isBetaVersion and isMainVersion return false, and both suffix helpers
     * return an empty string.
     */
    public static String VERSION = "ANDROID-unknown";
    public static String FLAVOR = "";
    public static String APP_ID = "";

    /**
     * Flavor names compared by the checks below. pdsg and pdsgBeta count as managed, and beta and
     * pdsgBeta count as beta.
     */
    public final static String FLAVOR_MAIN = "main";
    public final static String FLAVOR_BETA = "beta";
    public final static String FLAVOR_PDSG = "pdsg";
    public final static String FLAVOR_PDSG_BETA = "pdsgBeta";

    public final static String LIFECHECK_INTENT_ACTION = "ch.welvemex.manualLifecheckConfirmed";

    /**
     * Both paths are built once, when the class loads, from the platform's external-storage and
     * data directories. The logger uses them only below API 29 (Q).
     */
    private final static String SD_ROOT_DIR = Environment.getExternalStorageDirectory() + "/NovaAlert";
    private final static String DATA_ROOT_DIR = Environment.getDataDirectory() + "/NovaAlert";

    /**
     * Preference keys that are kept out of both the system-information text and the
     * user-configuration JSON. Matching is by exact key, so a renamed preference is no longer
     * hidden unless its new name is added here.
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
     * Keys left out of the user-configuration JSON only. Unlike the protected keys, they still
     * appear in the CONFIGURATION section of the system-information text.
     */
    private static final List<String> internalConfigKeys = new ArrayList<String>() {
        {
            add("__LONE_WORKER_ACTIVE__");
            add("__LAST_SERVER_TIME_DIFFERENCE__");
            add("__LAST_CONFIG_HASH__");
            add("__CURENT_PTT_CHANNEL__");
            add("INTERNAL_IS_PANIC_BUTTON_ENABLED");
            add("__LAST_KPE_MANAGED_MODE_CONFIG_HASH__");
            add("__INTERNAL_LAST_SELFCHECK_TIMESTAMP__");
            add("__INTERNAL_PUSH_TOKEN");
            add("INTERNAL_RSPMD_OVER_TLS_HOSTS");
            add("__SAMSUNG_BUTON_ENABLED__");
            add("__MOBILE_IDENTITY__");
            add("TLS_CERTIFICATES");
            add("CAN_USER_RESET_ALARM");
            add("__VALVIRO_STATE__");
            add("__INTERNAL_PERMISSION_CHECK_STATE__");
        }
    };
    /**
     * Assigned in onCreate and returned by getBaseApplication, so it is null until the platform
     * has created the application.
     */
    private static BaseMobileClientApplication baseInstance;
    /**
     * Moment onCreate ran, printed as the Started at line of the system information.
     */
    private Date startedAt;
    /**
     * Created in loadUnconfiguredProviders and handed to Timing, so all timing goes through this
     * one provider.
     */
    private ThreadBasedTimingProvider timingProvider;

    /**
     * Not assigned anywhere in this class, so it stays null until set from outside. The logging
     * provider, log filter, socket provider and report builders all read it.
     */
    protected Configuration config;

    /**
     * While this is null the log filter returns no filter list, so nothing is masked.
     */
    protected SettingsManager settingsManager;
    protected MessageProvider messages;
    /**
     * Every statistics and handover callback checks this for null and drops the event while it is
     * unset. Report generation and upload call it without such a check.
     */
    protected IBackgroundService backgroundService;

    protected WifiManager wifi;

    /**
     * Target activity of createBringToForegroundIntent, which asserts that it is non-null.
     */
    protected static Class<? extends Activity> mainActivityClass;
    private AndroidSocketProvider androidSocketProvider;

    public BaseMobileClientApplication() {
        super();
    }

    /**
     * Only the beta and pdsgBeta flavors return true. contentEquals compares exact characters, so
     * case matters.
     */
    public static boolean isBetaVersion() {
        return FLAVOR.contentEquals(FLAVOR_BETA) || FLAVOR.contentEquals(FLAVOR_PDSG_BETA);
    }

    public static boolean isMainVersion() {
        return FLAVOR.contentEquals(FLAVOR_MAIN);
    }

    /**
     * Version suffix: beta gives -Beta, both pdsg flavors give -PVSG, and main or any unknown
     * flavor gives an empty string.
     */
    public static String getAdditionalVersionInfo() {
        String appendix = "";
        switch (FLAVOR) {
            case FLAVOR_BETA:
                appendix = "-Beta";
                break;
            case FLAVOR_PDSG_BETA:
            case FLAVOR_PDSG:
                appendix = "-PVSG";
                break;
            case FLAVOR_MAIN:
            default:
                break;
        }
        return appendix;
    }
    
    /**
     * The result depends only on FLAVOR and the context argument is not read. pdsg and pdsgBeta
     * give true; every other value gives false.
     */
    public static boolean isManagedVersion(Context context) {
    	switch (FLAVOR) {
    	case FLAVOR_PDSG_BETA:
    	case FLAVOR_PDSG:
    		return true;
        case FLAVOR_BETA:
        case FLAVOR_MAIN:
        default:
            return false;
    	}
    }
    
    /**
     * A missing service or any exception from the lookup is treated as not low-RAM; the
     * exception's stack trace is printed.
     */
    private static boolean isLowRamDevice(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null)
                return activityManager.isLowRamDevice();
        } catch (Exception e) { e.printStackTrace(); }
        return false;
    }   
    
    /**
     * Low RAM is required first. After that, the device counts as a Go edition if the lite search
     * app or the assistant app is preinstalled, or if both the lite mail app and the lite video
     * app are. Example: a low-RAM device with only the lite mail app preinstalled gives false |
     * false | (true & false) = false. Bitwise operators change nothing here because all four
     * checks have already run.
     */
    public static boolean isAndroidGoEdition(Context context) {
        if (!isLowRamDevice(context))
            return false;

        boolean gmLitePreinstalled = isPreInstalledApp(context, "com.google.android.gm.lite");
        boolean youtubeMangoPreinstalled = isPreInstalledApp(context, "com.google.android.apps.youtube.mango");
        boolean searchlitePreinstalled = isPreInstalledApp(context, "com.google.android.apps.searchlite");
        boolean assistantPreinstalled = isPreInstalledApp(context, "com.google.android.apps.assistant");

        return searchlitePreinstalled | assistantPreinstalled | (gmLitePreinstalled & youtubeMangoPreinstalled);
    }

    /**
     * An app counts as preinstalled when it is a system app or an updated system app. A package
     * that is not installed raises NameNotFoundException, which is caught and leaves the result
     * false.
     */
    private static boolean isPreInstalledApp(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                isInstalled = (info.applicationInfo.flags &
                        (ApplicationInfo.FLAG_SYSTEM  | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;
    }
    
    /**
     * Returns true as soon as one active device admin is also the profile owner. Devices below
     * Lollipop, a missing policy service or an empty admin list all give false.
     */
    public static boolean isAppManaged(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;

        DevicePolicyManager myDevicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (myDevicePolicyManager != null) {
            List<ComponentName> activeAdmins = myDevicePolicyManager.getActiveAdmins();
            if (activeAdmins != null) {
                for (ComponentName admin : activeAdmins) {
                    String adminPackageName = admin.getPackageName();
                    if (myDevicePolicyManager.isProfileOwnerApp(adminPackageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Differs from getAdditionalVersionInfo: both beta flavors give Beta, while pdsg, main and
     * unknown flavors give an empty string.
     */
    public static String getAdditionalTitle() {
        switch (FLAVOR) {
            case FLAVOR_PDSG_BETA:
            case FLAVOR_BETA:
                return "Beta";
            case FLAVOR_PDSG:
            case FLAVOR_MAIN:
            default:
                return "";
        }
    }

    @Override
    public void onCreate() {
        // The order matters. The instance and start time are recorded first. Logging and timing
        // are installed next so that later steps can log. Only then are the file directories
        // initialized under the app's private files directory.
        super.onCreate();

        baseInstance = this;

        startedAt = new Date();

        // init providers
        loadUnconfiguredProviders();

        //Init File Dirs
        FileUtils.initializeFileDirectories(getFilesDir());
    }

    /**
     * These three limits size the file logger only while config is null, which is the case when
     * logging is first set up from onCreate.
     */
    protected abstract int getMaxLogArchivesBeforeInit();

    protected abstract int getMaxLogFileSizeBeforeInit();

    protected abstract int getMaxLogFilesBeforeInit();

    // *** Settings ***
    protected void loadUnconfiguredProviders() {
        // logging must be available before anything else is configured
        loadLoggingProvider();
        // Runs only after LoggerFactory has a provider, because logging must exist before
        // configuration is touched.
        Configuration.initLogger();

        timingProvider = new ThreadBasedTimingProvider();
        Timing.setProvider(timingProvider);
    }

    /**
     * Load the standard logger to log files if possible otherwise to system, including files on SDCARD
     */
    public void loadLoggingProvider() {
        // Chooses the log directory. From API 29 (Q) on, it is a Logs folder in the app's private
        // files directory. Below that, it is the external-storage folder when media is mounted,
        // otherwise the data-directory folder. mkdir returns false for an existing folder, which
        // is harmless here.
        try {
            String loggerLogFileDir = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                File file = new File(getFilesDir().getAbsolutePath() + "/Logs/");
                file.mkdir();
                loggerLogFileDir = getFilesDir().getAbsolutePath() + "/Logs";
            }
            else {
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    loggerLogFileDir = SD_ROOT_DIR;
                    System.out.println("Local file directory: " + loggerLogFileDir);
                    File file = new File(loggerLogFileDir + "/");
                    file.mkdir();
                } else {
                    loggerLogFileDir = DATA_ROOT_DIR;
                    File file = new File(loggerLogFileDir + "/");
                    file.mkdir();
                    System.out.println("Local file directory: " + loggerLogFileDir);
                }
            }
            // Any exception up to the provider install, including an IOException from
            // FileLoggerProvider, reaches the catch. The catch installs console-only logging
            // behind the same filter.
            FileUtils.setLocalLogFileDirectory(loggerLogFileDir);
            // Calling this method again after config is set rebuilds the file logger with the
            // configured limits instead of the before-init values.
            LoggerFactory.setProvider(createLoggingProvider());
        } catch (Exception e) {
            // can't write to root.
            e.printStackTrace();
            LoggerFactory.setProvider(new FilteringLoggerProvider(new SystemOutLoggerProvider(), createLogFilter()));
        }
    }

    /**
     * Builds filter -> combined(level-restricting wrapper around the file logger, console logger).
     * Every message is masked first and then reaches both sinks. The wrapper receives
     * isBetaVersion() as its second argument, so its restriction depends on the flavor.
     */
    private FilteringLoggerProvider createLoggingProvider() throws IOException {
        return new FilteringLoggerProvider(
                new CombinedLoggingProvider(
                        new LogLevelRestrictingProvider(
                                new FileLoggerProvider(
                                        config != null ? config.getMaxLogFileSize() : getMaxLogFileSizeBeforeInit(),
                                        config != null ? config.getMaxLogFiles() : getMaxLogFilesBeforeInit(),
                                        config != null ? config.getMaxLogArchives() : getMaxLogArchivesBeforeInit()
                                ),
                                isBetaVersion()
                        ),
                        new SystemOutLoggerProvider()
                ),
                createLogFilter()
        );
    }

    /**
     * The returned filter reads settingsManager and config on every getFilters call, so masking
     * follows later password changes. It returns null, meaning nothing to mask, while
     * settingsManager is null or when config disables log filtering.
     */
    private FilteringLoggerProvider.Filter createLogFilter() {
        return new FilteringLoggerProvider.Filter() {
            @Override
            public List<String> getFilters() {
                // Four values are masked: the admin password from settings, and the server
                // password, shutdown password and getValviRoAlertPIN value from config.
                return (settingsManager != null && !config.isLogFilteringDisabled()) ? new ArrayList<String>() {{
                    add(settingsManager.getAdminPassword());
                    add(config.getServerPassword());
                    add(config.getShutdownPassword());
                    add(config.getValviRoAlertPIN());
                }} : null;
            }
            
            // Every masked occurrence is replaced by this fixed marker, so the secret's length is
            // not revealed.
            @Override
            public String getReplacement() { return "***<filtered>***";}
        };
    }

    public Configuration getConfiguration() {
        return this.config;
    }

    /**
     * Both settings getters dereference settingsManager directly and so require it to be set.
     */
    public UserSettings getUserSettings() {
        return this.settingsManager.getUserSettings();
    }

    public AdvancedSettings getAdvancedSettings() {
        return this.settingsManager.getCommunicationSettings();
    }

    /**
     * Fails fast with a RuntimeException rather than handing callers a null provider.
     */
    public MessageProvider getMessages() {
        if (messages == null) {
            throw new RuntimeException("Message provider is not initialized!");
        } else {
            return messages;
        }
    }

    /**
     * Requires config to be set, since it is passed to the socket provider. The anonymous listener
     * and handover manager forward calls only while a background service exists. Events raised
     * before that are discarded, and getCurrentConnectedInetAddress returns null.
     */
    protected void loadConfiguredProviders() {
        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        androidSocketProvider = new AndroidSocketProvider(getApplicationContext(), wifi, connectivityManager,
                (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE),
                config, new IDebugConnectionEventsListener() {
                    @Override
                    public void reportWifiStats(String ssid, String bssid, int rssi, int frequency, List<IStatisticsReporter.WifiAp> visibleAccessPoints) {
                        if (backgroundService != null) {
                            backgroundService.getStatisticsReporter().reportWifiStats(ssid, bssid, rssi, frequency, visibleAccessPoints);
                        }
                    }
                    @Override
                    public void onNetworkChanged(NetworkType networkType, IStatisticsReporter.Availability availability) {
                        if (backgroundService != null) {
                            backgroundService.getStatisticsReporter().onNetworkChanged(networkType, availability);
                        }
                    }
                    @Override
                    public void reportNetworkCapabilities(NetworkType networkType, int downstream, int upstream) {
                        if (backgroundService != null) {
                            backgroundService.getStatisticsReporter().reportNetworkCapabilities(networkType, downstream, upstream);
                        }
                    }
                    @Override
                    public void reportConnectionWay(NetworkType connectionWay, boolean force) {
                        if (backgroundService != null) {
                            backgroundService.getStatisticsReporter().reportConnectionWay(connectionWay, force);
                        }
                    }
                    @Override
                    public void reportCellStatus(long timestamp, String cellId, int cellStrength, int cellLevel, String cellCarrier, String cellNetworkType, List<IStatisticsReporter.VisibleCell> visibleCells) {
                        if (backgroundService != null) {
                            backgroundService.getStatisticsReporter().reportCellStatus(timestamp, cellId, cellStrength, cellLevel, cellCarrier, cellNetworkType, visibleCells);
                        }
                    }
                    @Override
                    public void reportProactiveHandoverStats(NetworkType networkType, int cellDbm, int wifiDbm, int handoverToCellCounter, int handoverToWifiCounter, String cellExpr, String wifiExpr, Map<String, Double> exprValues) {
                        if (backgroundService != null) {
                            backgroundService.getStatisticsReporter().reportProactiveHandoverStats(networkType, cellDbm, wifiDbm, handoverToCellCounter, handoverToWifiCounter, cellExpr, wifiExpr, exprValues);
                        }
                    }
                    @Override
                    public void reportWifiDbm(int dbm) {
                        if (backgroundService != null) {
                            backgroundService.getStatisticsReporter().reportWifiDbm(dbm);
                        }
                    }
                    @Override
                    public void reportCellDbm(int dbm) {
                        if (backgroundService != null) {
                            backgroundService.getStatisticsReporter().reportCellDbm(dbm);
                        }
                    }
                }, new IProactiveHandoverManager(){
            @Override
            public void maybeHandover(NetworkType destinationWay, SocketFactory cellSocketFactory, SocketFactory wifiSocketFactory, boolean isProactive, boolean canWaitToSwitchBack) {
                if (backgroundService != null) {
                    backgroundService.maybeHandover(destinationWay, cellSocketFactory, wifiSocketFactory, isProactive, canWaitToSwitchBack);
                }
            }

            @Override
            public InetAddress getCurrentConnectedInetAddress() {
                if (backgroundService != null) {
                    return backgroundService.getCurrentConnectedInetAddress();
                }
                return null;
            }
        });
        // Installs both providers globally, so calling this method again replaces them with new
        // instances.
        ch.welvemex.mobile.controller.SocketFactory.setProvider(androidSocketProvider);
        EncryptionManager.setProvider(new AndroidEncryptionProvider());
    }

    // *** Application Variables ***

    public static BaseMobileClientApplication getBaseApplication() {
        return baseInstance;
    }

    // *** Others ***

    public static Intent createBringToForegroundIntent(Context context) {
        // The flags start a new task, which allows calling from a non-activity context. With
        // CLEAR_TOP plus SINGLE_TOP, an existing main activity instance is brought to the top and
        // reused instead of a second one being stacked.
        AssertUtils.ASSERT(mainActivityClass != null, "Must have a mainActivity Class set by now!");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(context, mainActivityClass));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    public IBackgroundService getBackgroundService() {
        return backgroundService;
    }

    /**
     * Collects the report inputs in this order: all log files, caller extras, sysinfo.txt, the
     * gzipped user config, the RTT log if present, the connection CSV only when connection
     * debugging is enabled, and finally the exit-reason files. With nothing collected it returns
     * null. Otherwise the zip result decides between returning the archive and returning null.
     * config must be set because it is read directly here.
     */
    public File createErrorReport(final Context context, boolean includeDebugFiles, ArrayList<File> additionalFiles, final IErrorReportProgress progress) {
        ArrayList<File> files = FileLoggerProvider.getALLLogFiles();
        if (additionalFiles != null) {
            files.addAll(additionalFiles);
        }

        File sysinfo = generateSysInfoFile(context);
        if (sysinfo != null) {
            files.add(sysinfo);
        }

        File userconfig = generateUserConfigFile(context);
        if (userconfig != null) {
            files.add(userconfig);
        }

        File rttLogFile = getRTTLogFile();
        if (rttLogFile != null) {
            files.add(rttLogFile);
        }

        if (config.isConnectionDebugEnabled()) {
            File connection = generateConnectionDebugFile(context);
            if (connection != null) {
                files.add(connection);
            }
        }

        addLastExitInfoFiles(files);

        // The list is empty only when there are no log files or extras and every generator
        // returned null.
        if (files.size() == 0) {
            return null;
        }

        // zip
        FileUtils.ZipResult result = FileUtils.ZipResult.ERROR;
        File zipFile = null;
        try {
            // A previous support.zip in the log directory is deleted first, so the archive holds
            // only this run's files.
            zipFile = new File(FileUtils.getLocalLogFileDirectory() + "/support.zip");
            if (zipFile.exists()) {
                zipFile.delete();
            }
            zipFile.createNewFile();

            // The adapter forwards cancel registration, start with the zip dialog message, and
            // failures to the caller's progress. Each percentage is sent through both setProgress
            // forms, the second with empty text. The last argument passed to zip is the negation
            // of includeDebugFiles.
            result = FileUtils.zip(files.toArray(new File[0]), zipFile, new IStoppableProgress() {

                @Override
                public void registerCancelListener(Runnable runnable) {
                    progress.registerCancelListener(runnable);
                }

                @Override
                public void start() {
                    // Uses the messages field directly, so messages must be set before zipping
                    // starts.
                    progress.start(messages.getZipLogsDialogMessage());
                }

                @Override
                public void setProgress(int percentage) {
                    progress.setProgress(percentage);
                    progress.setProgress(percentage, "");
                }

                @Override
                public void setFinished() {
                }

                @Override
                public void failed(String error) {
                    progress.failed(error);
                }
            }, !includeDebugFiles);

            // Any result other than SUCCESS deletes the partial archive, so a failed run leaves no
            // support.zip behind.
            if (result != FileUtils.ZipResult.SUCCESS) {
                zipFile.delete();
                return null;
            }
            return zipFile;
        } catch (Exception e) {
            System.out.print("Unexpected Exception while zipping log files");
            if (zipFile != null) {
                zipFile.delete();
            }
        }

        return null;
    }

    /**
     * Returns true only when the file is handed to the background uploader. The bulk path and any
     * exception return false, and their real outcome is reported through the progress callbacks.
     */
    public boolean uploadErrorReport(final IErrorReportProgress progress, final File zipFile, final String filename) {
        try {
            progress.setProgress(0);

            // renaming and uploading zipped file
            String finalFilename = filename;
            // A null or empty filename is replaced by one built from the current time in
            // yyyy-MM-dd_HH-mm-ss form and the server username, ending in _Android.zip.
            if (StringUtilities.isNullOrEmpty(filename)) {
                finalFilename = "mobile-error-report-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + "-" + config.getServerUsername() + "_Android.zip";
            }

            // The final filename also serves as the key for the cached attachment copy that
            // setFinished and failed look up.
            final String GUID = finalFilename;
            final long fileSize = zipFile.length();
            // large files are uploaded in the background instead of in bulk
            boolean bulkUploadMayTakeTooLong = fileSize > 5000000;
            // The threshold is 5,000,000 bytes. A 6,000,000-byte archive is queued for background
            // upload and the method returns at once. A 4,000,000-byte one is streamed in bulk with
            // progress reporting.
            if (bulkUploadMayTakeTooLong) {
                backgroundService.uploadInBackground(zipFile, finalFilename, AttachmentType.ERROR_REPORT);
                return true;
            } else {
                // The FileInputStream opened here is handed to uploadFileBulk and is not closed in
                // this method.
                backgroundService.uploadFileBulk(new FileInputStream(zipFile), finalFilename, new IStoppableProgress() {

                    @Override
                    public void registerCancelListener(Runnable listener) {
                        progress.registerCancelListener(listener);
                    }

                    @Override
                    public void start() {
                        // getMessages throws if messages is unset, and here that happens inside
                        // the upload callback.
                        progress.start(getMessages().getUploading());
                    }

                    @Override
                    public void setProgress(int percentage) {

                        // At 0 percent the text stays empty. Otherwise it shows transferred/total,
                        // for example 50 percent of a 2,000,000-byte file shows the display size
                        // of getProgressSize(2000000, 50) over 2,000,000. Both sizes are cast to
                        // int before formatting.
                        String progressText = "";
                        if (percentage > 0) {
                            long progressSize = FileUtils.getProgressSize(fileSize, percentage);
                            progressText = messages.getDisplayFileSize((int) progressSize) + "/" + messages.getDisplayFileSize((int) fileSize);
                        }

                        progress.setProgress(percentage, progressText);
                    }

                    @Override
                    public void setFinished() {
                        // After a successful upload, the zip and any cached attachment copy under
                        // the same name are both removed.
                        progress.setAllFinished();
                        zipFile.delete();

                        File f = FileUtils.getCachedAttachmentFileFromGuid(GUID);
                        if (f.exists()) {
                            f.delete();
                        }
                    }

                    @Override
                    public void failed(String error) {
                        // A cancellation arrives as an error string equal to the CANCELLED state's
                        // name. It is routed to onCancel together with the cached file instead of
                        // being reported as a failure.
                        if (IBulkFileUploader.UploadState.CANCELLED.name().equals(error)) {
                            progress.onCancel(FileUtils.getCachedAttachmentFileFromGuid(GUID));
                        } else {
                            progress.failed(error);
                        }
                    }

                }, AttachmentType.ERROR_REPORT);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from a null background service, is reported with a
            // generic failure text.
            progress.failed("Error uploading to novaalert");
        }
        return false;
    }

    /**
     * Returns null without creating a file when there is no connection debug data. Otherwise it
     * rewrites connectionDebug.csv with one semicolon-separated row per entry, in list order,
     * under the 33-column header.
     */
    private File generateConnectionDebugFile(Context context) {
        File file = null;
        try {
            List<DebugConnectionData> connectionDebugData = backgroundService.getDebugConnectionData();
            if (connectionDebugData == null || connectionDebugData.isEmpty()) {
                return null;
            }
            file = new File(FileUtils.getLocalLogFileDirectory() + "/connectionDebug.csv");
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(file, true))) {
                // The header and each row are written as plain UTF-8 bytes, and a write failure
                // drops the whole file.
                stream.write(("timestamp;eventType;rttTimestamp;rttMs;connectionWay;currentUri;wifiTimestamp;wifiAvailability" +
                        ";wifiConnected;wifiRssi;wifiSsid;wifiBssid;wifiFrequency;wifiChannelWidth;wifiUpstream;wifiDownstream;" +
                        "visibleAps;cellTimestamp;cellAvailability;cellConnected;cellType;cellStrength;cellId;cellCarrier;" +
                        "cellUpstream;cellDownstream;visibleCells;handoverTimestamp;handoverNetworkType;handoverCellExpr;" +
                        "handoverWifiExpr;handoverCellCounter;handoverWifiCounter\n").getBytes(StandardCharsets.UTF_8));
                for (DebugConnectionData data : connectionDebugData) {
                    DebugConnectionData.ProactiveHandoverStats stats = data.getProactiveHandoverStats();
                    StringBuilder visibleAps = new StringBuilder();
                    // Visible access points become one quoted field. Each entry is ssid, bssid,
                    // frequency, channel width and rssi separated by spaces and followed by a
                    // comma; for example, two APs give 'a b 2412 20 -60,c d 5180 40 -70,'.
                    if (data.getVisibleWifiAps() != null) {
                        for (DebugConnectionData.VisibleWifiAp ap : data.getVisibleWifiAps()) {
                            visibleAps.append(ap.getWifiSsid()).append(" ").append(ap.getWifiBssid()).append(" ").append(ap.getWifiFrequency()).append(" ").append(ap.getWifiChannelWidth()).append(" ").append(ap.getWifiRssi()).append(",");
                        }
                    }
                    StringBuilder visibleCells = new StringBuilder();
                    // Visible cells follow the same pattern: network type, id, carrier and
                    // strength, each entry followed by a comma.
                    if (data.getCellVisibleCells() != null) {
                        for (IStatisticsReporter.VisibleCell vc : data.getCellVisibleCells()) {
                            visibleCells.append(vc.getCellNetworkType()).append(" ").append(vc.getCellId()).append(" ").append(vc.getCellCarrier()).append(" ").append(vc.getCellStrength()).append(",");
                        }
                    }
                    StringBuilder exprVals = new StringBuilder();
                    // Expression values become key:value pairs, each followed by a comma. Without
                    // handover stats this field stays empty.
                    if (stats != null) {
                        for (Map.Entry<String, Double> entry : stats.getExprValues().entrySet()) {
                            exprVals.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
                        }
                    }

                    // Without handover stats the handover timestamp column becomes -1 and the
                    // other handover columns become empty strings. The expression-value pairs
                    // follow the handover counters as the row's final field.
                    String line = "" + data.getTimestamp() + ";" +
                            data.getEventType() + ";" +
                            data.getRttTimestamp() + ";" +
                            data.getRttMs() + ";" +
                            data.getConnectionWay() + ";" +
                            data.getCurrentUri() + ";" +
                            data.getWifiTimestamp() + ";" +
                            data.getWifiAvailability() + ";" +
                            data.getWifiConnected() + ";" +
                            data.getWifiRssi() + ";" +
                            data.getWifiSsid() + ";" +
                            data.getWifiBssid() + ";" +
                            data.getWifiFrequency() + ";" +
                            data.getWifiChannelWidth() + ";" +
                            data.getWifiUpstream() + ";" +
                            data.getWifiDownstream() + ";\"" +
                            visibleAps.toString() + "\";" +
                            data.getCellTimestamp() + ";" +
                            data.getCellAvailability() + ";" +
                            data.getCellConnected() + ";" +
                            data.getCellNetworkType() + ";" +
                            data.getCellStrength() + ";" +
                            data.getCellId() + ";" +
                            data.getCellCarrier() + ";" +
                            data.getCellUpstream() + ";" +
                            data.getCellDownstream() + ";\"" +
                            visibleCells.toString() + "\";" +
                            (stats != null ? stats.getTimestamp() : -1)  + ";" +
                            (stats != null ? stats.getNetworkType() : "")  + ";" +
                            (stats != null ? stats.getCellExpr() : "")  + ";" +
                            (stats != null ? stats.getWifiExpr() : "")  + ";" +
                            (stats != null ? stats.getHandoverToCellCounter() : "")  + ";" +
                            (stats != null ? stats.getHandoverToWifiCounter() : "")  + ";" +
                            exprVals.toString() + "\n";

                    stream.write(line.getBytes(StandardCharsets.UTF_8));
                }
                stream.flush();
            }
        } catch (Exception e) {
            System.out.print("Unexpected Exception while generating sysinfo files");
            return null;
        }
        return file;
    }

    /**
     * Replaces every current filter value in content with the marker. When the filter list is
     * null, as before settings exist or with filtering disabled, content is returned unchanged. A
     * new filter is built on each call, so current passwords are used.
     */
    private String filter(String content) {
        FilteringLoggerProvider.Filter filter = createLogFilter();
        List<String> badStrings = filter.getFilters();
        if (badStrings == null)
            return content;

        for (String bad: badStrings) {
            content = StringUtilities.replace(content, bad, filter.getReplacement());
        }
        return content;
    }

    /**
     * The RTT log name constant is appended directly to the log directory path. The file is
     * returned only if it already exists.
     */
    public File getRTTLogFile() {
        File file = new File(FileUtils.getLocalLogFileDirectory() + RSPMDSocket.RTT_LOG_FILE_NAME);
        if (file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * Replaces sysinfo.txt with a fresh UTF-8 copy of getSystemInformationString. An exception is
     * only printed, and the File is still returned whenever its path could be built.
     */
    public File generateSysInfoFile(Context context) {
        File file = null;
        try {
            file = new File(FileUtils.getLocalLogFileDirectory() + "/sysinfo.txt");
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(file, true))) {
                String sysinfo = getSystemInformationString(context);
                stream.write(sysinfo.getBytes("UTF-8"));
                stream.flush();
            }
        } catch (Exception e) {
            System.out.print("Unexpected Exception while generating sysinfo files");
        }
        return file;
    }

    /**
     * Writes the preference JSON to userConfig.json, then copies it through GZIP into
     * userConfig.json.gzip. Returns the gzip File whenever its path could be built.
     */
    public File generateUserConfigFile(Context context) {
        File file = null;
        try {
            file = new File(FileUtils.getLocalLogFileDirectory() + "/userConfig.json");
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(file, true))) {
                String userConfig = getUserConfigAsJson(context);
                stream.write(userConfig.getBytes(StandardCharsets.UTF_8));
                stream.flush();
            }
        } catch (Exception e) {
            System.out.print("Unexpected Exception while generating userConfig file");
        }

        if (file == null) {
            return null;
        }

        File gzipFile = null;
        try {
            gzipFile = new File(FileUtils.getLocalLogFileDirectory() + "/userConfig.json.gzip");
            // createNewFile leaves an existing file in place, but the FileOutputStream then
            // truncates it, so an old archive is overwritten.
            gzipFile.createNewFile();
            try (GZIPOutputStream os = new GZIPOutputStream(new FileOutputStream(gzipFile))) {
                try (FileInputStream is = new FileInputStream(file)) {
                    int len;
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks until read reports end of stream.
                    while ((len = is.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                }
            }
            // only the compressed copy is kept
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.print("Unexpected Exception while generating userConfig gzip file");
        }
        return gzipFile;
    }

    /**
     * Sections appear in this order: header lines, build info, preferences, network interfaces,
     * connection failures, then key-store certificates. Requires config, backgroundService and
     * messages to be set, because the header and failure sections have no catch of their own.
     */
    public String getSystemInformationString(Context context) {
        // Day-first date that uses dots between the time parts too and ends in milliseconds.
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH.mm.ss.SSS");

        StringBuilder result = new StringBuilder();
        result.append("Application Version: " + VERSION + " " + BaseMobileClientApplication.getAdditionalTitle());
        result.append("\nInstallID: " + config.getDeviceID());
        result.append("\nStarted at: " + df.format(startedAt));
        result.append("\nNow is: " + df.format(new Date()));

        addBuildInformation(result, context);
        addCurrentConfiguration(result, context);
        addCurrentNetworkInterfaces(result);
        addLastFailureReasons(result);
        addCertificateInfo(result, context);

        return result.toString();
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two hex digits are kept
     * and single digits are zero-padded. Byte -1 gives ffffffff and then FF; byte 10 gives a and
     * then 0A. Bytes are joined by colons with none after the last, so 20 bytes give 59
     * characters.
     */
    private static String byte2HexFormatted(byte[] arr) {
        StringBuilder hex = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1)
                h = "0" + h;
            if (l > 2)
                h = h.substring(l - 2, l);
            hex.append(h.toUpperCase());
            if (i < (arr.length - 1))
                hex.append(':');
        }
        return hex.toString();
    }

    /**
     * SHA-1 over the certificate's DER encoding, shown as colon-separated uppercase hex pairs.
     */
    private static String getThumbPrint(X509Certificate cert)
            throws NoSuchAlgorithmException, CertificateEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        byte[] der = cert.getEncoded();
        digest.update(der);
        byte[] digestBytes = digest.digest();
        return byte2HexFormatted(digestBytes);
    }

    /**
     * The context parameter is not read. Both platform key stores are listed in turn, and a
     * failure in the first does not stop the second, because debugKeyStore catches its own errors.
     */
    private void addCertificateInfo(StringBuilder result, Context context) {
        debugKeyStore(result, "AndroidKeyStore");
        debugKeyStore(result, "AndroidCAStore");
    }

    /**
     * load(null) is used because these platform stores take no input stream or password. X.509
     * entries are printed with issuer, subject, SHA-1 thumbprint and validity range. Other
     * certificate types are printed as their type plus a base64 encoding. Any exception ends the
     * listing for this store and appends the error text instead.
     */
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
                    String x500Issuer = xc.getIssuerX500Principal().getName();
                    String x500Subject = xc.getSubjectX500Principal().getName();
                    Date notBefore = xc.getNotBefore();
                    Date notAfter = xc.getNotAfter();
                    result.append("\n-X509Certificate-Alias: " + alias + " [Issuer: " + x500Issuer + ", Subject: "
                            + x500Subject + ", Thumbprint: " + getThumbPrint(xc) + ", From: " + notBefore.toString() + " - " + notAfter.toString() + "] ");
                } else {
                    result.append("\n-Certificate-Alias: " + alias + " " + c.getType() + " " + StringUtilities.base64Encode(c.getEncoded()));
                }
            }
        } catch (Exception e) {
            result.append("Error opening: " + e);
        }
    }

    /**
     * Lists platform build properties. The Go-edition line repeats the four package lookups of
     * isAndroidGoEdition on every call.
     */
    private void addBuildInformation(StringBuilder result, Context context) {
        result.append("\n\nBUILDINFO\n----------");
        result.append("\nAndroid Buildversion: " + Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")[" + Build.VERSION.INCREMENTAL + "]");
        result.append("\nIs AndroidGo: " + isAndroidGoEdition(context));
        result.append("\nIs LowRamDevice: " + isLowRamDevice(context));
        result.append("\nBoard: " + Build.BOARD);
        result.append("\nBootloader: " + Build.BOOTLOADER);
        result.append("\nBrand: " + Build.BRAND);
        result.append("\nCPU_ABI: " + Build.CPU_ABI);
        result.append("\nCPU_ABI2: " + Build.CPU_ABI2);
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

    /**
     * Preferences are sorted by key through a TreeMap, so the output order is stable. Only
     * protected keys are skipped, so internal keys stay visible here. Each entry is printed as
     * key: (value).
     */
    private void addCurrentConfiguration(StringBuilder result, Context context) {
        result.append("\n\nCONFIGURATION\n------------");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        Map<String, ?> preferenceMap = sp.getAll();
        Map<String, ?> sortedMap = new TreeMap<>(preferenceMap);

        for (Map.Entry<String, ?> entry : sortedMap.entrySet()) {
            if (!protectedConfigKeys.contains(entry.getKey())) {
                result.append("\n" + entry.getKey() + ": (" + entry.getValue().toString() + ")");
            }
        }
    }

    /**
     * Stricter than addCurrentConfiguration, since both protected and internal keys are skipped.
     * Values are turned into strings with + "". Gson then pretty-prints a JSON array of objects,
     * for example [{'Key': 'X', 'Value': 'true'}].
     */
    private String getUserConfigAsJson(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        Map<String, ?> preferenceMap = sp.getAll();
        Map<String, ?> sortedMap = new TreeMap<>(preferenceMap);

        List<KeyValuePair> keyValuePairList = new ArrayList<>();

        for (Map.Entry<String, ?> entry : sortedMap.entrySet()) {
            if (!protectedConfigKeys.contains(entry.getKey()) && !internalConfigKeys.contains(entry.getKey())) {
                keyValuePairList.add(new KeyValuePair(entry.getKey(), entry.getValue() + ""));
            }
        }

        return new GsonBuilder().setPrettyPrinting().create().toJson(keyValuePairList);
    }

    /**
     * Each interface gets one tab-indented line of flags, followed by its addresses on double-tab
     * lines. An exception stops the walk and appends its text rather than failing the whole
     * report.
     */
    private void addCurrentNetworkInterfaces(StringBuilder result) {
        result.append("\n\nNETWORK INTERFACES\n---------------------\n");

        try {
            for (Enumeration<NetworkInterface> f = NetworkInterface.getNetworkInterfaces(); f.hasMoreElements();) {
                NetworkInterface inter = f.nextElement();
                result.append("\t").append(inter.getName()).append(" isLoopback=").append(inter.isLoopback()).append(" isP2P=")
                        .append(inter.isPointToPoint()).append(" isVirtual=").append(inter.isVirtual()).append(" IsUp=")
                        .append(inter.isUp()).append("\n");
                Enumeration<InetAddress> addresses = inter.getInetAddresses();
                for (; addresses.hasMoreElements();) {
                    InetAddress address = addresses.nextElement();
                    result.append("\t\t").append(address.toString()).append("\n");
                }
            }
        } catch (Exception e) {
            result.append("Exception reading interfaces:" + e.toString());
        }
    }

    /**
     * Requires backgroundService and messages to be non-null, since neither is checked. Each
     * failure is printed as a formatted time, a dash and its error.
     */
    private void addLastFailureReasons(StringBuilder result) {
        result.append("\nLAST CONNECTION FAILURES\n------------------------\n");

        for (TimedException fr : backgroundService.getLastConnectFailureReasons()) {
            result.append(messages.getDateTime(new Date(fr.getTime()))).
                    append(" - ").
                    append(fr.getError()).
                    append("\n");
        }
    }

    /**
     * Does nothing below API 30 (R). A null package name, pid 0 and maximum 0 ask for every
     * recorded exit of this app. Each exit adds one summary line, and a trace stream, when
     * present, is copied to a file with a random UUID name so traces never overwrite each other.
     * The summary is written last to ExitInfo.txt. Any outer error is swallowed, leaving files
     * with whatever was added before it.
     */
    public void addLastExitInfoFiles(ArrayList<File> files) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }

        try {
            StringBuilder result = new StringBuilder();
            result.append("\nLAST EXIT REASONS\n------------------------\n");

            ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<ApplicationExitInfo> list = activityManager.getHistoricalProcessExitReasons(null, 0, 0);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
            for (ApplicationExitInfo aei : list) {
                result.append(df.format(new Date(aei.getTimestamp())));
                int reason = aei.getReason();
                result.append(", Reason: ").append(reason).append("(").append(reasonToStr(reason)).append(")");
                result.append(", Importance: ").append(aei.getImportance());
                result.append(", Description: ").append(aei.getDescription());
                // try-with-resources closes the trace stream. An IOException here skips only this
                // entry's trace file, and the summary line still ends normally.
                try (InputStream is = aei.getTraceInputStream()) {
                    if(is != null) {
                        String traceFile = "exit_info_" + UUID.randomUUID().toString() + ".trace";
                        result.append(", File: ").append(traceFile);
                        File file = new File(FileUtils.getLocalLogFileDirectory() + "/" + traceFile);
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(file, true))) {
                            FileUtils.copy(is, stream);
                        }
                        files.add(file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result.append("\n");
            }

            // write the collected exit reasons into a file
            File exitInfoFile = null;
            try {
                exitInfoFile = new File(FileUtils.getLocalLogFileDirectory() + "/ExitInfo.txt");
                if (exitInfoFile.exists()) {
                    exitInfoFile.delete();
                }
                exitInfoFile.createNewFile();

                try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(exitInfoFile, true))) {
                    stream.write(result.toString().getBytes(StandardCharsets.UTF_8));
                    stream.flush();
                }
                files.add(exitInfoFile);
            } catch (Exception e) {
                System.out.print("Unexpected Exception while generating sysinfo files");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps the platform exit-reason constants to their names for the summary line. Any other code
     * gives UNKNOWN.
     */
    private static String reasonToStr(int reason) {
        switch (reason) {
            case ApplicationExitInfo.REASON_ANR:
                return "ANR";
            case ApplicationExitInfo.REASON_CRASH:
                return "CRASH";
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                return "CRASH_NATIVE";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                return "DEPENDENCY_DIED";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                return "EXCESSIVE_RESOURCE_USAGE";
            case ApplicationExitInfo.REASON_EXIT_SELF:
                return "EXIT_SELF";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                return "INITIALIZATION_FAILURE";
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                return "LOW_MEMORY";
            case ApplicationExitInfo.REASON_OTHER:
                return "OTHER";
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                return "PERMISSION_CHANGE";
            case ApplicationExitInfo.REASON_SIGNALED:
                return "SIGNALED";
            case ApplicationExitInfo.REASON_USER_REQUESTED:
                return "USER_REQUESTED";
            case ApplicationExitInfo.REASON_USER_STOPPED:
                return "USER_STOPPED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Change language at runtime
     */
    public abstract Context changeLanguage(Context c);

    public abstract void setWelcomeScreenActivated(boolean value);

    public abstract boolean isWelcomeScreenActivated();

    /**
     * Each of the five notification types maps to its own settings. Any other type falls back to
     * the normal notification settings.
     */
    public UserSettings.Notification getNotificationSettingsFor(IncommingAlert.NotificationType type) {
        UserSettings userSettings = getUserSettings();

        if (type.equals(IncommingAlert.NotificationType.SHORT)) {
            return userSettings.getShortNotification();
        } else if (type.equals(IncommingAlert.NotificationType.QUIET)) {
            return userSettings.getQuietNotification();
        } else if (type.equals(IncommingAlert.NotificationType.ALARM)) {
            return userSettings.getAlarmNotification();
        } else if (type.equals(IncommingAlert.NotificationType.NORMAL)) {
            return userSettings.getNormalNotification();
        } else if (type.equals(IncommingAlert.NotificationType.SPECIAL)) {
            return userSettings.getSpecialNotification();
        }

        return userSettings.getNormalNotification();
    }

    /**
     * Holder serialized by Gson. Its capitalized field names become the Key and Value property
     * names in the user-configuration JSON.
     */
    private class KeyValuePair {
        public String Key;
        public String Value;

        public KeyValuePair(String key, String value) {
            Key = key;
            Value = value;
        }
    }

    /**
     * Extends the stoppable progress with a start that takes a message, a progress update that
     * takes text, an all-finished signal and a cancel callback that receives the cached file.
     * createErrorReport calls both setProgress forms for each percentage. uploadErrorReport uses
     * the text form and setAllFinished.
     */
    public interface IErrorReportProgress extends IStoppableProgress {
        public void start(String message);

        public void setProgress(int percentage, String progressText);

        public void setAllFinished();

        public void setFinished(String message);

        void onCancel(File file);
    }

    public abstract void initPhoneStateListener();
}
