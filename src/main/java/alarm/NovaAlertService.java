package alarm;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import androidx.core.app.NotificationManagerCompat;

import app.alert.AlertApplication;
import app.alert.NotificationConfig;
import app.alert2.AlertComponents;
import app.alert3.Alarm;
import app.alert3.Alert;
import app.alert3.AlertItem;
import app.alert3.AlertNotice;
import app.alert3.AlertReaction2;
import app.alert3.AlertContext;
import app.alert3.TriggerHandler;
import app.alert3.AlertResult;
import app.alert3.AlarmReport;
import app.alert3.AlertTriggering;
import app.alert3.Attachment;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import app.alert3.EventListener;
import app.alert3.HistoryItem;
import app.alert3.LogLevel;
import app.alert3.ServerStatus;
import app.alert3.TriggerInfo;
import ch.welvemex.mobile.domain.AlertListSearchResult;
import app.alert3.ReportGroup;
import ch.welvemex.mobile.controller.FileController;
import connection.FileTransferManager;
import app.beacon2.BeaconInfo;
import app.alert3.TriggerEvent;
import app.beacon.BeaconLocationCollector;
import app.beacon.GpsLocationCollector;
import app.beacon.LocationManagerGpsCollector;
import app.beacon.NfcLocationProvider;
import app.beacon.WifiLocationCollector;
import app.movement.QrCodeLocationCollector;
import app.beacon2.AbstractLocationProvider;
import app.beacon2.Beacon;
import app.beacon2.BeaconData;
import app.beacon2.BeaconLocation;
import app.beacon2.LocalinoLocation;
import app.beacon2.LocationCollector;
import app.beacon2.ManualLocation;
import app.beacon2.ManualLocationProvider;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;
import app.beacon2.WifiScanResult;
import app.bluetooth.BtleLocationProvider;
import app.chat2.MessageType;
import app.braderel.SelfTestStep;
import app.route.RouteControlNotifier;
import app.route2.RouteReport;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;

import ch.welvemex.androidbase.controller.AbstractValviroController;
import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.IndAlarm;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.mobile.domain.TriggerableAlertAttachment;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.LogFileType;
import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.domain.DebugConnectionData;
import app.alert3.ConnectivityEvent;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.IStoppableProgress;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.domain.RouteActionResult;
import ch.welvemex.mobile.controller.LocalizationRequest;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.controller.NotConnectedNotificationEnabler;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.mobile.controller.BackgroundTriggerSourceType;
import ch.welvemex.mobile.domain.TriggerState;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.controller.IPTTPlaybackEngine;
import ch.welvemex.mobile.controller.IPlaybackEngineProgress;
import ch.welvemex.mobile.controller.IPttCallListener;
import ch.welvemex.mobile.controller.IPttServiceListener;
import ch.welvemex.mobile.controller.TriggerResponse;
import ch.welvemex.mobile.controller.BackgroundEventAdapter;
import ch.welvemex.mobile.controller.ConnectionStatus;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.ServerDegradation;
import ch.welvemex.mobile.domain.ServerDegradationSeverity;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.androidbase.SettingsManager;
import ch.welvemex.androidbase.providers.AndroidMessagesProvider;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import ch.welvemex.novaalert.util.ConfigFileHelper;

import connection.AlarmKind;
import connection.AlertType;
import ch.welvemex.mobile.controller.BackgroundService;
import connection.ChainedException;
import connection.ConnectionState;
import connection.DeviceCallbacks;
import connection.DeviceEventListener;
import connection.DeviceListener;
import connection.EmptyDeviceListener;
import connection.LocalizationConfig;
import connection.OperationResult;
import connection.PositionReading;
import connection.ResolvableError;
import connection.StringResources;
import connection.Switchable;

import app.diagnostics.AsyncRunner;
import app.diagnostics.CancelableProgressListener;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.NamedEntry;
import app.diagnostics.NetworkListener;
import app.diagnostics.NetworkType;
import app.diagnostics.ProgressListener;
import app.diagnostics.ReportType;
import app.diagnostics.Timing2;
import app.diagnostics.ValueHolder;
import app.diagnostics.ValueLatch;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;

public abstract class NovaAlertService extends Service implements DeviceCallbacks {

    /**
     * One logger for the whole class, shared by the anonymous controller subclass and the
     * listeners built in onCreate.
     */
    private static final Logger2 log = LoggerFactory2.getLogger(NovaAlertService.class);

    // Notification channel IDs
    public static final String CHANNEL_ID_PREFIX = AlertApplication.channel;
    /**
     * Every channel id below is the application's channel prefix plus a suffix. Android keeps a
     * channel's user settings under its id, so changing a suffix creates a new channel with fresh
     * settings rather than renaming the old one.
     */
    public static final String ALERT_CHANNEL = AlertApplication.channel + ".alert";
    public static final String PERMISSION_CHANNEL = AlertApplication.channel + ".permission";
    public static final String UPDATE_CHANNEL = AlertApplication.channel + ".update_notification";
    public static final String VALVIRO_CHANNEL = AlertApplication.channel + ".valviro";
    public static final String ROUTE_CHANNEL = AlertApplication.channel + ".route";
    public static final String ALERT_GROUP = AlertApplication.channel + ".alert.group";

    /**
     * Created in onCreate with the no-argument Handler constructor, so it runs its posts on the
     * thread that created the service. scheduleRefresh, the config reload, the route notifier and
     * the lone-worker state machine all post through it.
     */
    protected Handler handler;

    /**
     * Assigned once in onCreate. Nearly every DeviceCallbacks method dereferences it, so calling
     * those methods before onCreate throws a NullPointerException.
     */
    protected BackgroundService controller;
    /**
     * Alerts that may still have a visible notification. reconcileGhostNotifications cancels each
     * entry the controller no longer lists as pending, but never removes entries from this list
     * itself.
     */
    protected final List<IncommingAlert> ghostNotifications = new ArrayList<>();
    protected final ConcurrentLinkedQueue pendingQueue = new ConcurrentLinkedQueue();
    /**
     * Written by the service's event listener whenever the controller reports a server degradation
     * change, together with statusDetail.
     */
    protected boolean active;

    /**
     * Holds the degradation detail while the server is degraded and an empty string otherwise. The
     * status notification built by the subclass can read it.
     */
    protected String statusText;
    protected String statusDetail;
    protected NotificationManagerCompat notificationManagerCompat;
    /**
     * Set to the size of the controller's pending alert list right before the status notification
     * is rebuilt, so buildNotification sees the current count.
     */
    protected int activeCount;
    /**
     * The application instance, set in onCreate. Its settings, strings and notification
     * configuration are read throughout.
     */
    protected AlertApplication appConfig;
    protected final List listeners = new ArrayList<>();
    /**
     * Only one of this and fusedCollector is created at start, depending on Play services and the
     * fused-location setting. switchLocationCollector may create the other one later, and
     * onDestroy shuts down whichever exists.
     */
    protected LocationManagerGpsCollector gpsCollector;
    private GpsLocationCollector fusedCollector;
    protected BackgroundEventAdapter eventListener;
    /**
     * Maps each screen listener to the bridge registered for it with the controller, so
     * removeListener can unregister exactly that bridge. Its key set is also the list of screens
     * that hear about system notices. Every access locks the map itself.
     */
    private final Map<DeviceEventListener, BackgroundEventAdapter> listenerBridges = new HashMap<>();
    /**
     * Maps each switch to the enabler registered with the controller, so removePolicy can
     * unregister the same object. Every access locks the map.
     */
    private final Map<Switchable, NotConnectedNotificationEnabler> enablerBridges = new HashMap<>();
    /** The system notices raised by the app itself, one a reason, newest first; and the resolved ones. */
    private final List<AlertNotice> activeSystemNotifications = new ArrayList<>();
    /**
     * Resolved notices, newest first. Reads and writes lock activeSystemNotifications, not this
     * list, so both lists change under one monitor.
     */
    private final List<AlertNotice> systemNotificationsHistory = new ArrayList<>();
    /** The route tones and the ongoing route notification; listens from onCreate to onDestroy. */
    private RouteControlNotifier routeControlNotifier;
    /** The lone-worker supervision; created with the service, it runs until the service ends. */
    protected valviro.ValviRoStateMachine valviRoStateMachine;
    /** The last controller route state converted for the route screens, and its converted form. */
    private RoutesUIState lastRouteState;
    /**
     * Paired with lastRouteState in toScreenRouteState: while the controller hands back the same
     * state object, this converted object is returned again instead of a new one.
     */
    private RoutesUIState lastScreenRouteState;
    protected PendingIntent pendingIntent;
    /**
     * The app's string repository, set in onCreate before the channels and location collectors
     * that read their names and texts from it.
     */
    protected StringResources repository;
    protected int baseNotificationId = 1851072187;

    /**
     * wake lock is used for KeepAwake
     */
    private PowerManager.WakeLock wakeLock;
    /** The periodic status notification refresh that createPushChannels starts on newer API levels. */
    private Timing2.TimingTaskHandle refreshTimer;
    /**
     * The same binder object is returned to every client; it only hands out this service instance.
     */
    private final IBinder binder = new LocalBinder();


    /**
     * Service setup needs a context, so it is done in onCreate; nothing is prepared here.
     */
    public NovaAlertService()
    {
    }

    /**
     * Rebuilds the status notification from the controller's current connection status. The
     * controller must already exist.
     */
    private void refreshNotification() {
        ServiceStatus status = this.buildNotification(toConnectionState(controller.getConnectionStatus()));
        updateNotification(status);
    }

    /**
     * The repeating timer calls this. Whatever thread the timer uses, the refresh itself runs on
     * the handler's thread.
     */
    private void scheduleRefresh() {
        this.handler.post(() -> {
            refreshNotification();
        });
    }

    /**
     * Run on a background thread by resetConfiguration. It resets the controller, sets the
     * permission check state to -2, blanks both TLS certificates in the settings and removes the
     * stored certificate files, then lets the subclass re-apply its notification settings. The
     * reason argument is not used here.
     */
    private void clearStoredConfig(String reason) {
        controller.resetConfiguration();
        appConfig.getAppSettings().setPermissionCheckState(-2);
        appConfig.getAppSettings().setTlsServerCertificate("");
        appConfig.getAppSettings().setTlsClientCertificate("");
        ConfigFileHelper.removeCertificates();
        this.applyNotificationSettings();
    }

    /**
     * Asks the controller to reconnect as an automatic reconnect; the boolean it returns is not
     * looked at.
     */
    private void reconnectInBackground() {
        controller.reconnect(LogoutReason.AUTOMATIC_RECONNECT);

    }

    /**
     * Runs the reconnect off the caller's thread, so onCreate and the controller's startApp hook
     * return without waiting for it. As a daemon thread it does not keep the process alive.
     */
    private void startReconnectThread() {
        log.debug("Reconnect and start app");
        Thread thread = new Thread(this::reconnectInBackground);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Registers the service's fixed channels on API 26 and above, and does nothing on older
     * versions. When a channel id already exists, Android only updates its name and description,
     * so the sound, vibration and importance set here take effect only when a channel is first
     * created, for example on a fresh install.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without a notification manager no channel is created, and createPushChannels is not
            // reached, so the refresh timer does not start either.
            NotificationManager notificationManager = (NotificationManager) appConfig.getApplicationContext().getSystemService("notification");
            if (notificationManager == null) {
                return;
            }

            // The service status channel shows without sound, and with vibration and badge turned
            // off as well.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_PREFIX, repository.getServiceChannelName(), NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);

            channel.setShowBadge(false);

            // Not used for any channel until it is given the default or configured sound below.
            Uri soundUri = null;

            // The channel itself is silent and does not vibrate,
            // but it shows a light and asks to bypass Do Not Disturb.
            NotificationChannel alertChannel = new NotificationChannel(ALERT_CHANNEL, repository.getAlertChannelName(), NotificationManager.IMPORTANCE_HIGH);
            alertChannel.enableVibration(false);

            // Passing a null sound makes the alert channel silent. Together with vibration off,
            // any sound or vibration for alerts has to come from elsewhere.
            alertChannel.setSound(null, null);
            alertChannel.enableLights(true);
            alertChannel.setLightColor(Color.RED);
            alertChannel.setBypassDnd(true);
            alertChannel.setShowBadge(false);
            alertChannel.setDescription(repository.getAlertChannelDescription());

            // The default notification sound is kept unless the configured value resolves and
            // parses. If resolveSoundUri returns null, Uri.parse throws, the error is logged, and
            // the default stays.
            soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            try {
                String soundValue = appConfig.getAppSettings().getAndroidPermissionFallback();
                soundValue = AlertComponents.resolveSoundUri(soundValue, this.getApplicationContext());
                soundUri = Uri.parse(soundValue);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }


            // Importance is high and the sound is the one resolved just above, so this channel is
            // heard and vibrates, unlike the alert channel.
            NotificationChannel permissionChannel = new NotificationChannel(PERMISSION_CHANNEL, repository.getPermissionChannelName(), NotificationManager.IMPORTANCE_HIGH);

            permissionChannel.enableVibration(true);
            permissionChannel.setShowBadge(false);
            permissionChannel.setSound(soundUri, null);

            permissionChannel.setDescription(repository.getPermissionChannelDescription());


            // The lone-worker and route channels are low importance, without vibration or
            // badge.
            NotificationChannel valviRoUpdateChannel = new NotificationChannel(VALVIRO_CHANNEL, repository.getValviroChannelName(), NotificationManager.IMPORTANCE_LOW);

            valviRoUpdateChannel.enableVibration(false);
            valviRoUpdateChannel.setShowBadge(false);
            valviRoUpdateChannel.setDescription(repository.getValviroChannelDescription());

            NotificationChannel routeChannel = new NotificationChannel(ROUTE_CHANNEL, repository.getRouteChannelName(), NotificationManager.IMPORTANCE_LOW);

            routeChannel.enableVibration(false);
            routeChannel.setShowBadge(false);
            routeChannel.setDescription(repository.getRouteChannelDescription());

            // The sound is resolved again from the same setting for the update channel, with the
            // same fallback to the default sound when resolving or parsing fails.
            soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            try {
                String soundValue = appConfig.getAppSettings().getAndroidPermissionFallback();
                soundValue = AlertComponents.resolveSoundUri(soundValue, this.getApplicationContext());
                soundUri = Uri.parse(soundValue);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }

            // The channel name and description here are fixed literals rather than texts from the
            // repository.
            NotificationChannel updateChannel = new NotificationChannel(UPDATE_CHANNEL, "Update info", NotificationManager.IMPORTANCE_HIGH);
            updateChannel.enableVibration(true);
            updateChannel.setShowBadge(false);

            updateChannel.setSound(soundUri, null);

            updateChannel.setDescription("");


            // The chat channel is first deleted under the application-prefixed id, then created
            // again under a fixed id. Deleting an id that does not exist has no effect.
            notificationManager.deleteNotificationChannel(AlertApplication.channel + ".chat");
            NotificationChannel chatChannel = new NotificationChannel("ch.welvemex.novaalert.novachat", "novaCHAT", NotificationManager.IMPORTANCE_HIGH);
            chatChannel.enableVibration(true);
            chatChannel.setDescription("");
            chatChannel.setSound(null, null);


            // The push-to-talk call channel rings with a raw resource of the app. If that resource
            // cannot be resolved, the default notification sound is used instead.
            soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            try {
                String soundValue = "android.resource://ch.welvemex.novaalert/raw/ptt_ring";
                soundValue = AlertComponents.resolveSoundUri(soundValue, this.getApplicationContext());
                soundUri = Uri.parse(soundValue);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }


            NotificationChannel callChannel = new NotificationChannel("ch.welvemex.novaalert.ptt_call", repository.getPttCallChannelName(), NotificationManager.IMPORTANCE_HIGH);
            callChannel.enableVibration(true);
            callChannel.setDescription("");
            callChannel.setSound(soundUri, null);

            // The push channels and their group are created before the channels below. This call
            // is also where the periodic status refresh starts on the newest API levels.
            this.createPushChannels();

            // Creating channels that already exist is harmless, so these calls run on every
            // service start.
            notificationManager.createNotificationChannel(channel);
            notificationManager.createNotificationChannel(alertChannel);
            notificationManager.createNotificationChannel(permissionChannel);
            notificationManager.createNotificationChannel(valviRoUpdateChannel);
            notificationManager.createNotificationChannel(routeChannel);
            notificationManager.createNotificationChannel(chatChannel);
            notificationManager.createNotificationChannel(callChannel);

            notificationManager.createNotificationChannel(updateChannel);
        }
    }


    /**
     * Copies the ringtone and vibration for one push channel from NotificationConfig. Only ALARM
     * and SPECIAL ask to bypass Do Not Disturb, and every push channel is placed in the
     * "ch.welvemex.novaalert.push" group.
     */
    private void configurePushChannel(Alert.NotificationType notificationType, NotificationChannel channel) {
        // Push channels exist only from API 26, so below that the channel is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String ringtone = null;
        NotificationConfig config = this.appConfig.getNotificationSettings();
        boolean vibrate = false;
        boolean bypassDnd = false;
        // The switch has no default branch. A type without a case keeps a null ringtone, no
        // vibration and no Do Not Disturb bypass.
        switch (notificationType) {
            case NORMAL:
                NotificationConfig.ChannelConfig normalChannel = config.getNormalChannel();
                ringtone = normalChannel.getRingtone();
                vibrate = normalChannel.isVibrate();
                break;
            case SHORT:
                NotificationConfig.ChannelConfig shortChannel = config.getShortChannel();
                ringtone = shortChannel.getRingtone();
                vibrate = shortChannel.isVibrate();
                break;
            case QUIET:
                NotificationConfig.ChannelConfig quietChannel = config.getQuietChannel();
                ringtone = quietChannel.getRingtone();
                vibrate = quietChannel.isVibrate();
                break;
            case ALARM:
                NotificationConfig.ChannelConfig alarmChannel = config.getAlarmChannel();
                ringtone = alarmChannel.getRingtone();
                vibrate = alarmChannel.isVibrate();
                bypassDnd = true;
                break;
            case SPECIAL:
                NotificationConfig.ChannelConfig specialChannel = config.getSpecialChannel();
                ringtone = specialChannel.getRingtone();
                vibrate = specialChannel.isVibrate();
                bypassDnd = true;
                break;
        }

        // Starts from the default notification sound, so a ringtone that fails to resolve or parse
        // still leaves the channel with a sound. The failure is logged with the ringtone value.
        Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        try {
            soundUri = Uri.parse(AlertComponents.resolveSoundUri(ringtone, this));
        } catch (Exception e) {
            log.error("Failed to parse notification ringtone " + ringtone + "! - " + e.getMessage());
        }
        channel.setSound(soundUri, null);
        channel.enableVibration(vibrate);
        channel.setBypassDnd(bypassDnd);
        // createPushChannels creates this group before it registers any of the channels configured
        // here.
        channel.setGroup("ch.welvemex.novaalert.push");
        channel.setDescription(repository.getPushChannelDescription(notificationType));
    }

    /**
     * Creates the channel group and the five push channels, then may start the status refresh
     * timer.
     */
    private void createPushChannels() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Both early returns also skip the refresh timer, so refreshTimer stays null and onDestroy
        // has nothing to cancel.
        if (sdkVersion < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) appConfig.getApplicationContext().getSystemService("notification");
        if (notificationManager == null) {
            return;
        }

        // The group is registered before any channel that names it.
        NotificationChannelGroup group = new NotificationChannelGroup("ch.welvemex.novaalert.push", repository.getPushGroupName());
        notificationManager.createNotificationChannelGroup(group);

        // Importance by type: special and alarm are high, normal and short are the default
        // importance, quiet is low. Sound, vibration and Do Not Disturb come from
        // configurePushChannel.
        NotificationChannel specialChannel = new NotificationChannel("ch.welvemex.novaalert.push.special", "Push Special", NotificationManager.IMPORTANCE_HIGH);
        this.configurePushChannel(Alert.NotificationType.SPECIAL, specialChannel);

        NotificationChannel alarmChannel = new NotificationChannel("ch.welvemex.novaalert.push.alarm", "Push Alarm", NotificationManager.IMPORTANCE_HIGH);
        this.configurePushChannel(Alert.NotificationType.ALARM, alarmChannel);

        NotificationChannel normalChannel = new NotificationChannel("ch.welvemex.novaalert.push.normal", "Push Normal", NotificationManager.IMPORTANCE_DEFAULT);
        this.configurePushChannel(Alert.NotificationType.NORMAL, normalChannel);

        NotificationChannel shortChannel = new NotificationChannel("ch.welvemex.novaalert.push.short", "Push Short", NotificationManager.IMPORTANCE_DEFAULT);
        this.configurePushChannel(Alert.NotificationType.SHORT, shortChannel);

        NotificationChannel quietChannel = new NotificationChannel("ch.welvemex.novaalert.push.quiet", "Push Quiet", NotificationManager.IMPORTANCE_LOW);
        this.configurePushChannel(Alert.NotificationType.QUIET, quietChannel);

        notificationManager.createNotificationChannel(normalChannel);
        notificationManager.createNotificationChannel(alarmChannel);
        notificationManager.createNotificationChannel(specialChannel);
        notificationManager.createNotificationChannel(quietChannel);
        notificationManager.createNotificationChannel(shortChannel);
        // Only on API levels above 33 does this start a repeating scheduleRefresh with a period
        // argument of 30 * 1000 = 30000. onDestroy cancels it.
        if (sdkVersion > Build.VERSION_CODES.TIRAMISU) {
            // The handle is kept so onDestroy can cancel the timer. If the timer does not start,
            // refreshTimer stays null.
            refreshTimer = Timing2.runRepeatingNow(30 * 1000, this::scheduleRefresh, true);
        }
    }

    /**
     * Builds the platform collectors, then wraps each one for the controller. The order is Wi-Fi,
     * one GPS collector, Bluetooth LE when the hardware has it, manual, NFC, QR code, and
     * Bluetooth beacons.
     */
    protected List createLocationCollectors() {
        List list = new ArrayList<>();
        list.add(new WifiLocationCollector(getApplicationContext(), (WifiManager) getApplicationContext().getSystemService("wifi")));
        // The fused collector needs both Play services and the fused-location setting. If either
        // is missing, the platform location manager collector is used instead.
        if (isPlayServicesAvailable(getApplicationContext()) && appConfig.getAppSettings().isGpsFusedLocations()) {
            log.debug("GPSLocationCollector: Using fused location collector");
            // The assignment inside add keeps a reference in the field, so onCreate can attach the
            // collector and switchLocationCollector and onDestroy can shut it down.
            list.add(fusedCollector = new GpsLocationCollector(getApplicationContext()));
        } else {
            log.debug("GPSLocationCollector: Using GPS location Collector");
            list.add(gpsCollector = new LocationManagerGpsCollector((LocationManager) getSystemService("location")));
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService("bluetooth");
        // The Bluetooth LE provider is added only when the package manager reports Bluetooth LE.
        // The beacon collector further down is added whether or not Bluetooth LE is present.
        if (BtleLocationProvider.hasBluetoothLe(getPackageManager())) {
            list.add(new BtleLocationProvider(getApplicationContext(), bluetoothManager));
        }
        list.add(new ManualLocationProvider(repository));
        list.add(NfcLocationProvider.getInstance(getApplicationContext()));
        // The QR code is taken with the scanner screen when a screen asks for it (position, macros, routes).
        list.add(new QrCodeLocationCollector(getApplicationContext()));
        list.add(new BeaconLocationCollector(getApplicationContext(), bluetoothManager));
        // The controller's localisation works with ILocationCollector: each collector goes to it
        // wrapped. Its location types have no LCL (Localino), so such a collector is not handed on.
        List collectors = new ArrayList<>();
        for (Object collector : list) {
            // Every element added above is a LocationCollector, so the cast holds for this list.
            LocationCollector live = (LocationCollector) collector;
            if (live.getType() == LocationCollector.LocationType.LCL) {
                log.debug("LocationCollector: " + live.getName() + " has no controller location type");
                continue;
            }
            // Each wrapper gets this service as its callback and the app settings. The list
            // returned holds wrappers only, never the raw collectors.
            collectors.add(new LiveLocationCollector(live, this, appConfig.getAppSettings()));
        }
        return collectors;
    }

    /**
     * Only a SUCCESS result counts as available. Any other code, such as missing or needing an
     * update, makes the fused collector and the alert services be skipped.
     */
    public boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Called with the controller's pending alert list. The count and the status notification are
     * updated first; then every remembered alert that is no longer pending has its notification
     * cancelled. For example, remembered [A, B, C] and pending [B] cancels A and C.
     */
    protected void reconcileGhostNotifications(List source) {
        this.activeCount = source.size();
        this.updateNotification(this.buildNotification(this.getConnectionState()));
        // Works on a copy, so removing the pending alerts does not change ghostNotifications.
        // remove takes out one equal element per pending alert.
        List candidates = new ArrayList(this.ghostNotifications);

        for (Object alert : source) {
            candidates.remove(alert);
        }

        for (Object currentAlert : candidates) {
            IncommingAlert alert = (IncommingAlert) currentAlert;
            log.debug("cancelling ghostNotification with ID " + alert.getUniqueID());
            this.cancelNotification(alert);
        }

    }

    /**
     * Refreshes the status notification for the new state. Once connected, demo mode is switched
     * off unless the server address is the demo master address.
     */
    protected void handleConnectionState(ConnectionState state) {
        updateNotification(buildNotification(state));
        if (state == ConnectionState.CONNECTED && appConfig.getAppSettings().isDemoModeActive()
                && !appConfig.getAppSettings().isDemoMasterUri()) {
            appConfig.getAppSettings().disableDemoMode();
        }
    }

    public void updateSetting(String key, String value) {
        this.controller.showSmsAlert(key, value);
    }

    /**
     * Sets the same flag that setWelcomeScreen and isConfigured use, so this also changes what
     * isConfigured returns.
     */
    public void setDebugMode(boolean state) {
        this.appConfig.setReportingEnabled(state);
    }

    /**
     * Converts the collector's location and the reason, then hands them to the controller as its
     * current location. sendLocation below uses the controller's immediate send instead.
     */
    public void processMessage(LocationCollector.Location2 location, TriggerReason reason) {
        this.controller.setCurrentLocation(LiveLocationCollector.toILocation(location), toLocationUpdateReason(reason));
    }

    @Override
    public boolean sendLocation(LocationCollector.Location2 location, TriggerReason reason) {
        return this.controller.sendLocationImmediatelly(LiveLocationCollector.toILocation(location), toLocationUpdateReason(reason));
    }

    public void applyRoutes(List routes) {
        // The controller takes its routes from the server's route description only.
        log.warn("applyRoutes: routes come from the server, " + routes.size() + " not applied");
    }

    @Override
    public void sendConfig(AlertNotice.AlertReason reason) {
        // The configuration is pushed by the server (IndConfig); the client sends none.
        log.warn("sendConfig: the server pushes the configuration (" + reason + ")");
    }

    /**
     * Goes through sendConfig, so it only logs a warning.
     */
    public void sendConfigUpdate(AlertNotice.AlertReason reason) {
        sendConfig(reason);
    }

    @Override
    public void chatMessageUpdate(ChatMessage message) {
        this.controller.chatMessageUpdate(message);
    }

    @Override
    public void removeContinuingAlert(String id) {
        this.controller.removeContinuingAlert(id);
    }

    @Override
    public void leaveChannel(ChatChannel channel) throws ChainedException {
        this.controller.leaveChannel(channel);
    }

    @Override
    public void deleteTempChat(ChatChannel channel) {
        this.controller.deleteTempChat(channel);
    }

    @Override
    public boolean isRegisteredWithServer() {
        return this.controller.isConnected();
    }

    /**
     * Looks the alert up by server GUID and returns a copy in the service's form, or null when the
     * controller has no such alert.
     */
    @Override
    public Alert findAlert(String id) {
        return toAlert(this.controller.getIncommingAlertByServerGuid(id));
    }

    /**
     * Looks the entry up by group alarm id. The result is a copy, with the self-triggered details
     * filled in by toHistoryItem.
     */
    @Override
    public HistoryItem findHistoryItem(String name) {
        return toHistoryItem(this.controller.getHistoryAlertByGroupAlarmId(name));
    }

    /**
     * toRoute finds the controller's route with the item's id in the current route state. If there
     * is none, the controller is called with null, and a null result gives a null AlertResult.
     */
    @Override
    public AlertResult resumeRoute(AlertItem item) {
        return toAlertResult(this.controller.resumeRoute(toRoute(item)));
    }

    @Override
    public Map getAllUnreadMessages() {
        return this.controller.getAllUnreadMessages();
    }

    public Map getCustomProperties() {
        return this.controller.getAllPttCalls();
    }

    public ValviRoState getValviroState() {
        return this.controller.getValviRoState();
    }

    /**
     * The lone-worker state is converted by enum name. A state with no constant of the same name
     * makes valueOf throw IllegalArgumentException, and a null state gives null.
     */
    @Override
    public SelfTestStep getPreferences() {
        ValviRoState state = this.controller.getValviRoState();
        return state != null ? SelfTestStep.valueOf(state.name()) : null;
    }

    @Override
    public void changeWhitelistAutoRevokePermissionsRestriction(boolean allow) {
        this.controller.changeWhitelistAutoRevokePermissionsRestriction(allow);
    }

    @Override
    public boolean isServerDegraded() {
        return controller.isServerDegraded();
    }

    @Override
    public String getServerDegradationMessage() {
        return controller.getServerDegradationMessage();
    }

    /**
     * Wraps the screen error so that the controller's later resolved or notResolvable call reaches
     * the screen's retry or clearState.
     */
    @Override
    public void setSecurityConfig(ResolvableError error) {
        controller.newErrorOccured(toResolvableError(error));
    }

    @Override
    public RoutesUIState getRouteState() {
        // Goes through the cached conversion, so repeated calls for an unchanged controller state
        // return the same converted object.
        return toScreenRouteState(controller.getRoutesState());
    }

    @Override
    public LocalinoLocation getLocalinoLocation() {
        // The Localino collector is not handed to the controller (createLocationCollectors), so
        // the controller holds no Localino location.
        return null;
    }

    @Override
    public ChatChannel getAlertChat(String id) {
        return controller.getAlertChat(id);
    }

    @Override
    public ChatChannel getChatChannel(int id) {
        return controller.getChatChannel(id);
    }

    @Override
    public ChatUser getChatUser(int id) {
        return controller.getChatUser(id);
    }

    /**
     * The disconnect reason becomes the logout reason of the same name. A name with no such
     * constant throws IllegalArgumentException.
     */
    @Override
    public boolean reconnect(DisconnectReason reason) {
        return controller.reconnect(LogoutReason.valueOf(reason.name()));
    }

    @Override
    public void disconnect(DisconnectReason reason) {
        // Shuts the controller down with the logout reason of the same name as the disconnect
        // reason.
        controller.shutdown(LogoutReason.valueOf(reason.name()));
    }

    @Override
    public List getTriggerableAlerts() {
        return controller.getTriggerableAlerts();
    }

    @Override
    public Alert getGroupById(String id) {
        // Looks the alert up by group alarm id rather than by server GUID, and returns it as a
        // copy.
        return toAlert(controller.getIncommingAlertByGroupAlarmId(id));
    }

    @Override
    public List getGroups() {
        return controller.getChatChannels();
    }

    @Override
    public void removeHistoryItems(List alerts) {
        // The screens hand back their copies (HistoryItem): the controller removes its own items
        // with the same ids.
        List<ch.welvemex.mobile.domain.HistoryItem> own = new ArrayList<>();
        // The match needs both the same self-triggered flag and the controller item's server GUID
        // equal to the shown item's id. The break adds each controller item at most once, however
        // many shown items match it.
        for (ch.welvemex.mobile.domain.HistoryItem item : controller.getHistoryItems()) {
            for (Object shown : alerts) {
                if (shown instanceof HistoryItem && ((HistoryItem) shown).isSelfTriggered() == item.isSelfTriggered()
                        && item.getServerGUID().equals(((HistoryItem) shown).getItemId())) {
                    own.add(item);
                    break;
                }
            }
        }
        controller.removeHistoryItems(own);
    }

    @Override
    public ArrayList getActiveGroups() {
        // The active groups become id/name pairs for the screens.
        return toKeyValues(controller.getActiveGroupsDefinition());
    }

    @Override
    public void muteChannel(ChatChannel channel, Date until) throws ChainedException {
        controller.muteChannel(channel, until);
    }

    @Override
    public void clearHistoryItems() {
        controller.clearHistoryItems();
    }

    @Override
    public List getPttChannels() {
        return controller.getPttChannels();
    }

    @Override
    public List getServerDegradations() {
        return controller.getServerDegradations();
    }

    @Override
    public List getHistory() {
        // Hands out the controller's own history items. getAlertHistory below returns converted
        // copies instead.
        return controller.getHistoryItems();
    }

    @Override
    public List getAlertHistory() {
        return toHistoryItems(controller.getHistoryItems());
    }

    @Override
    public void handleContactAction(String uri) {
        // Opens the URI with whatever activity handles viewing it. The new-task flag is needed
        // because the activity is started from a service context rather than from an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean isLossDetectionActivated() {
        return controller.isLossDetectionActivated();
    }

    @Override
    public ConnectionState getConnectionState() {
        // Maps the controller's status to the service state by name; a null status gives null.
        return toConnectionState(controller.getConnectionStatus());
    }

    @Override
    public LocationCollector getLocationCollector(LocationCollector.LocationType type) {
        // Unwraps the controller's collector for that type. The result is null when the controller
        // has none or when it is not one of this service's wrappers.
        ILocationCollector collector = controller.getLocationCollector(toLocationType(type));
        return collector instanceof LiveLocationCollector ? ((LiveLocationCollector) collector).getCollector() : null;
    }


    @Override
    public LocationCollector.Location2 getMessageAt(int index, int offset) {
        // Both arguments are ignored: the result is always the controller's last beacon location,
        // converted.
        return LiveLocationCollector.toLocation2(controller.getLastBeaconLocation());
    }

    @Override
    public boolean isRouteActive() {
        return controller.isRouteActive();
    }

    @Override
    public boolean isManualLocationEnabled() {
        return controller.canEnterManualLocation();
    }

    @Override
    public void setBtLossDetectionActivated(boolean enabled) {
        controller.setBtLossDetectionActivated(enabled);
    }

    /**
     * Switching the welcome screen sets the same flag setDebugMode and isConfigured use. A call
     * with the value it already has returns at once, so the secret is not cleared and the
     * controller is not told twice.
     */
    @Override
    public void setWelcomeScreen(boolean enabled) {
        if (enabled == appConfig.isReportingEnabled()) {
            return;
        }
        log.debug((enabled ? "Activate" : "Deactivate") + " welcome screen");
        // Turning it off clears the stored pre-authentication secret before the flag changes.
        if (!enabled) {
            appConfig.getAppSettings().setPreAuthSecret("");
        }
        appConfig.setReportingEnabled(enabled);
        controller.setWelcomeScreenActivated(enabled);
    }

    @Override
    public boolean isConfigured() {
        // True while the flag is set or the application forces the welcome screen.
        return appConfig.isReportingEnabled() || AlertApplication.isWelcomeForced();
    }

    /**
     * The flag is set at once, so isConfigured is true immediately, while the stored configuration
     * and certificates are cleared asynchronously by clearStoredConfig. Between those two moments
     * the old configuration is still stored.
     */
    @Override
    public void resetConfiguration(String reason) {
        log.warn("Reset configurations: Reason=" + reason);
        setWelcomeScreen(true);
        AsyncRunner.runAsync("Reset config", () -> clearStoredConfig(reason));
    }

    @Override
    public AlertResult addRouteReport(String text, String imageGuid, InputStream imageStream, long imageSize) {
        return toAlertResult(controller.addRouteReport(text, imageGuid, imageStream, imageSize));
    }

    @Override
    public HistoryItem getHistoryItem(long id) {
        return toHistoryItem(controller.getSelfTriggeredHistoryItem(id));
    }

    @Override
    public boolean isAlerting(TriggerEvent event) {
        // Only the controller's last self-triggered alert can match, by GUID. Any other event
        // gives false.
        SelfTriggeredAlert alert = toSelfTriggeredAlert(event);
        return alert != null && controller.isAlerting(alert);
    }

    @Override
    public void abortAlerting(TriggerEvent state, EventListener listener) {
        // When the event is not the last self-triggered alert, nothing is aborted and the listener
        // is never called.
        SelfTriggeredAlert alert = toSelfTriggeredAlert(state);
        if (alert != null) {
            controller.abortAlerting(alert, toTriggerStateListener(listener));
        }
    }

    @Override
    public Beacon getRegisteredBtAlertButton() {
        BtLeButton button = controller.getRegisteredBtAlertButton();
        if (button == null) {
            return null;
        }
        // The stream leaves out the connection and the activation (run time only): the copy takes them
        // as the controller holds them.
        Beacon copy = LiveLocationCollector.copy(button, (Beacon) Beacon.EMPTY_CREATOR.create());
        copy.setConnected(button.isConnected());
        copy.setActivated(button.isActivated());
        return copy;
    }

    @Override
    public List getPendingList() {
        // Returns the controller's own pending alerts. getActiveAlerts below returns copies in the
        // service's form.
        return controller.getPendingAlerts();
    }

    @Override
    public List getActiveAlerts() {
        return toAlerts(controller.getPendingAlerts());
    }

    @Override
    public void saveAlert(Alert alert) {
        // The shown copy only changes its muted flag (the notification's mute action).
        IncommingAlert stored = toIncommingAlert(alert);
        if (stored != null) {
            stored.setMuted(alert.isMuted());
        }
    }

    @Override
    public void setPendingList(List pendingList) {
        // Hands the list on to the controller as the users currently talking on push-to-talk.
        controller.currentlyTalkingPTTUsersChanged(pendingList);
    }

    @Override
    public BeaconData getRegisteredLossDetection() {
        return toBeaconData(controller.getRegisteredLossDetection());
    }

    @Override
    public void removeControllerContinuingAlerts(List items) {
        controller.removeContinuingAlerts(items);
    }

    @Override
    public List getControllerContinuingAlerts() {
        return controller.getContinuingAlerts();
    }

    @Override
    public List getContinuingAlerts() {
        // Each continuing alert becomes a copy in the list's Alarm form.
        return toAlarms(controller.getContinuingAlerts());
    }

    @Override
    public void removeContinuingAlerts(List alarms) {
        // The list items are copies: the controller removes its own continuing alerts with the
        // same process ids.
        List<ContinuingAlert> remove = new ArrayList<>();
        // There is no break, so a controller alert matched by two list items is added twice.
        // Controller alerts without a process id are never removed.
        for (ContinuingAlert alert : controller.getContinuingAlerts()) {
            for (Object item : alarms) {
                if (item instanceof Alarm && alert.getProcessID() != null && alert.getProcessID().equals(((Alarm) item).getProcessID())) {
                    remove.add(alert);
                }
            }
        }
        controller.removeContinuingAlerts(remove);
    }

    @Override
    public InetAddress getServerAddress() {
        return controller.getCurrentConnectedInetAddress();
    }

    @Override
    public AlarmReport getAlertReport(String cursor) throws ChainedException {
        return toAlarmReport(controller.getAlertReport(cursor));
    }

    @Override
    public HistoryItem findAlertByKey(String key, boolean prefix) {
        return toHistoryItem(controller.getHistoryItem(key, prefix));
    }

    @Override
    public LogLevel getServerDegradationSeverity() {
        // The degradation severity becomes the log level of the same name; null stays null.
        ServerDegradationSeverity severity = controller.getServerDegradationSeverity();
        return severity != null ? LogLevel.valueOf(severity.name()) : null;
    }

    @Override
    public void removeTempMessage(ChatChannel channel, ChatMessage message) {
        controller.removeTempMessage(channel, message);
    }

    @Override
    public void sendAlertStatus(Alert groupEntry, AlertReaction2 status, boolean isManual) throws ChainedException {
        // If the controller has no alert with the shown alert's GUID, the answer goes to the
        // controller with a null alert.
        controller.answerAlert(toIncommingAlert(groupEntry), toAlertReaction(status), isManual);
    }

    @Override
    public List getRegisteredButtons() {
        List<BeaconData> devices = new ArrayList<>();
        // Each registered button becomes a BeaconData copy for the screens.
        for (ch.welvemex.mobile.controller.localisation.Beacon beacon : controller.getRegisteredButtons()) {
            devices.add(toBeaconData(beacon));
        }
        return devices;
    }

    @Override
    public void registerBtAlertButton(Beacon source) {
        controller.registerBtAlertButton(toBtLeButton(source));
    }

    @Override
    public void configureSockets(NetworkType type, SocketFactory socketFactory, SocketFactory loggingSocketFactory, boolean loggingEnabled, boolean verboseLogging) {
        // The network type is converted by name before the socket factories go to the controller's
        // handover.
        controller.maybeHandover(ch.welvemex.mobile.common.NetworkType.valueOf(type.name()), socketFactory, loggingSocketFactory, loggingEnabled, verboseLogging);
    }

    @Override
    public void setTimeouts(long connectTimeout, long readTimeout) {
        controller.triggerGPSSCan(connectTimeout, readTimeout);
    }

    @Override
    public void removePolicy(Switchable policy) {
        NotConnectedNotificationEnabler enabler;
        // The map is changed under its own lock. The controller call is made outside it, and only
        // when the switch was known.
        synchronized (enablerBridges) {
            enabler = enablerBridges.remove(policy);
        }
        if (enabler != null) {
            controller.removeNotConnectedNotificationEnabler(enabler);
        }
    }

    @Override
    public void addPolicy(Switchable switchable) {
        // A new enabler is built on each call. The map keeps it so removePolicy can hand the same
        // object back to the controller.
        NotConnectedNotificationEnabler enabler = toEnabler(switchable);
        synchronized (enablerBridges) {
            enablerBridges.put(switchable, enabler);
        }
        controller.addNotConnectedNotificationEnabler(enabler);
    }

    @Override
    public void connect(String host, String registrationCode, String label, boolean ssl, boolean verbose) {
        // The connection details go to the controller as new user data.
        controller.changeUserData(host, registrationCode, label, ssl, verbose);
    }

    @Override
    public void registerLossDetection(BeaconData transport) {
        // toBeacon finds the controller's beacon with the same identifier. An unknown identifier
        // passes null to the controller.
        controller.registerLossDetection(toBeacon(transport));
    }

    @Override
    public void deregisterLossDetection(BeaconData record) {
        controller.deregisterLossDetection(toBeacon(record));
    }

    @Override
    public void updateLossDetection(BeaconData record) {
        controller.updateLossDetection(toBeacon(record));
    }

    @Override
    public List getChatUsers() {
        return controller.getChatUsers();
    }

    @Override
    public List getDebugConnectionData() {
        return controller.getDebugConnectionData();
    }

    @Override
    public List getConnectivityEvents() {
        // Each debug sample of the controller becomes one ConnectivityEvent, in the same order.
        List<ConnectivityEvent> events = new ArrayList<>();
        for (DebugConnectionData data : controller.getDebugConnectionData()) {
            events.add(toConnectivityEvent(data));
        }
        return events;
    }

    @Override
    public boolean hasPermission(ReportType permission) {
        // The report type is converted by name to the attachment type, and the controller says
        // whether that upload is supported.
        return controller.isUploadSupported(AttachmentType.valueOf(permission.name()));
    }

    @Override
    public boolean changeCertificates(String clientCertificate, String serverCertificate) {
        return controller.changeCertificates(clientCertificate, serverCertificate);
    }

    @Override
    public List getLastConnectFailureReasons() {
        return controller.getLastConnectFailureReasons();
    }

    @Override
    public HashMap getProgressingButtons() {
        return controller.getProgressingButtons();
    }

    @Override
    public void setProgressingButtons(HashMap progressingButtons) {
        controller.setProgressingButtons(progressingButtons);
    }

    @Override
    public ManualLocation getManualLocation() {
        // Returns null when there is no last manual location or when it converts to a location of
        // another class.
        return locationAs(ManualLocation.class, controller.getLastManualLocation());
    }


    @Override
    public List getRoutes() {
        // The routes the controller offers while no route runs, as the service's route items.
        RoutesUIState state = controller.getRoutesState();
        List routes = new ArrayList<>();
        if (state instanceof ch.welvemex.mobile.controller.routeControl.AvailableRoutesState
                && ((ch.welvemex.mobile.controller.routeControl.AvailableRoutesState) state).getRoutes() != null) {
            for (ch.welvemex.mobile.domain.Route route : ((ch.welvemex.mobile.controller.routeControl.AvailableRoutesState) state).getRoutes()) {
                routes.add(new AlertItem(route.getId(), route.getDescription(), route.isStartFromList(), route.getPin(),
                        route.getAdditionalStartType() != null ? app.alert3.TriggerKind.valueOf(route.getAdditionalStartType().name()) : null,
                        route.getAdditionalStartValue()));
            }
        }
        // In any state other than available routes, and when that state has no route list, the
        // list is empty.
        return routes;
    }

    @Override
    public List getReports() {
        return toScreenReports(controller.getReportList());
    }

    @Override
    public boolean canShutdownSafely() {
        return controller.canShutdownSafely();
    }

    @Override
    public void changeDnDRestriction(boolean muted) {
        controller.changeDnDRestriction(muted);
    }

    @Override
    public LocationCollector.Location2 scanForNewLocation(LocationCollector.LocationType type, TriggerReason reason) {
        // The location type and the reason are converted by name, and the controller's scan result
        // is converted back.
        return LiveLocationCollector.toLocation2(controller.scanForNewLocation(toLocationType(type), toLocationUpdateReason(reason)));
    }

    @Override
    public BeaconLocation getBeaconLocation() {
        // Null when the last beacon location is missing or converts to another class.
        return locationAs(BeaconLocation.class, controller.getLastBeaconLocation());
    }

    @Override
    public NfcLocation getNfcLocation() {
        return locationAs(NfcLocation.class, controller.getLastNfcLocation());
    }

    @Override
    public void pause() {
        controller.pauseConnectionMonitor();
    }

    @Override
    public void reset() {
        controller.clearLastManualOrQROrNFCLocation();
    }

    @Override
    public void reSendMediaMessage(ChatChannel channel, ChatMessage message, Attachment attachment) {
        controller.reSendMediaMessage(channel, message, toTriggerableAlertAttachment(attachment));
    }

    @Override
    public void reSendMessage(ChatChannel channel, ChatMessage message) throws ChainedException {
        controller.reSendMessage(channel, message);
    }


    @Override
    public void postMediaMessage(ChatChannel channel, String attachmentGuid, Attachment attachment) {
        controller.postMediaMessage(channel, attachmentGuid, toTriggerableAlertAttachment(attachment));
    }

    @Override
    public void sendAlertWithText(Alert groupEntry, AlertReaction2 status, boolean isManual, String message) throws ChainedException {
        // The controller's answer carries no text.
        sendAlertStatus(groupEntry, status, isManual);
    }

    @Override
    public void postMessage(ChatChannel channel, String text, MessageType type) throws ChainedException {
        controller.postMessage(channel, text, ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType.valueOf(type.name()));
    }


    @Override
    public AlertResult startRoute(AlertItem alarm) {
        // toRoute resolves the item against the controller's current route state. Outside that
        // state the controller gets a null route.
        return toAlertResult(controller.startRoute(toRoute(alarm)));
    }

    @Override
    public AlertResult stopRoute(AlertItem alarm) {
        return toAlertResult(controller.stopRoute(toRoute(alarm)));
    }

    @Override
    public AlertResult extendRouteCheckpointTime(AlertItem alarm, TriggerInfo info, int retries) {
        // The checkpoint is resolved only when the trigger info's count equals the id of the
        // controller's current checkpoint; otherwise null goes to the controller.
        return toAlertResult(controller.extendRouteCheckpointTime(toRoute(alarm), toRouteCheckpoint(info), retries));
    }

    @Override
    public AlertResult confirmRouteCheckpoint(AlertItem alarm, TriggerInfo info, boolean enabled) {
        return toAlertResult(controller.confirmRouteCheckpoint(toRoute(alarm), toRouteCheckpoint(info), enabled));
    }

    @Override
    public EnumSet initiateScansForNewLocations(boolean isReferenceLocation, ValueLatch scanDoneLatch, TriggerReason reason) {
        // The screen's latch is wrapped, so when the controller signals that its scans are done,
        // the latch is signalled too.
        return this.controller.initiateScansForNewLocations(isReferenceLocation, toResetEvent(scanDoneLatch), toLocationUpdateReason(reason));
    }

    @Override
    public void startAlertTransmission(TriggerableAlert alarm, AlertType alertType, String triggerType, long timestamp, boolean fromCamera, EventListener listener) {
        // The fromCamera flag is dropped; the alert is started like any other.
        startAlert(alarm, alertType, triggerType, timestamp, listener);
    }

    @Override
    public void startAlert(TriggerableAlert alarm, AlertType alertType, String triggerType, long timestamp, EventListener listener) {
        // The alert type is converted by name, and the screen's listener is wrapped to receive
        // trigger phases.
        controller.triggerBackgroundAlert(alarm, BackgroundAlertType.valueOf(alertType.name()), triggerType, timestamp, toTriggerStateListener(listener));
    }

    @Override
    public void scheduleAlarm(AlertType alertType, AlarmKind kind, long start, long interval, EventListener listener) {
        // Type and kind are converted by name to the controller's background alert and trigger
        // source types.
        controller.triggerBackgroundAlert(BackgroundAlertType.valueOf(alertType.name()), BackgroundTriggerSourceType.valueOf(kind.name()), start, interval, toTriggerStateListener(listener));
    }

    @Override
    public void scheduleRecurringAlarm(AlertType alertType, AlarmKind kind, long start, long interval, boolean enabled, EventListener listener) {
        // The enabled flag is not passed on; this is the same call as scheduleAlarm.
        scheduleAlarm(alertType, kind, start, interval, listener);
    }

    @Override
    public long getTimestamp() {
        return controller.getBtLossDetectionTestTimeLeft();
    }

    @Override
    public void downloadLocalization(PositionReading pendingForUpload, ProgressListener progressListener) throws IOException {
        // An IOException is rethrown as it is, and any other exception, runtime ones included, is
        // wrapped in an IOException. Callers therefore only need to catch IOException.
        try {
            controller.downloadLocalization(toLocalizationRequest(pendingForUpload), toProgress(progressListener));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void uploadRouteReportImage(RouteReport report, InputStream stream, long size) {
        controller.uploadRouteReportImage(toRouteReport(report), stream, size);
    }

    @Override
    public void uploadFile(InputStream stream, String name, CancelableProgressListener listener, ReportType reportType) {
        // The report type becomes the attachment type of the same name, and the cancel-aware
        // listener is wrapped so the controller can register its cancel action.
        controller.uploadFileBulk(stream, name, toStoppableProgress(listener), AttachmentType.valueOf(reportType.name()));
    }

    @Override
    public File downloadFile(String name, ProgressListener progressListener, ReportType reportType) throws ChainedException {
        return controller.downloadFile(name, toProgress(progressListener), AttachmentType.valueOf(reportType.name()));
    }

    @Override
    public void downloadAttachment(ch.welvemex.mobile.domain.Attachment attachment, File file, ProgressListener progressListener, AtomicBoolean cancelled) throws IOException {
        // The same exception rule as downloadLocalization: only IOException leaves the method.
        try {
            controller.downloadHttpFile(attachment, file, toProgress(progressListener), cancelled);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void saveAttachment(ch.welvemex.mobile.domain.Attachment attachment, File file, ProgressListener progressListener) throws IOException {
        // The same exception rule: every failure reaches the caller as an IOException.
        try {
            controller.downloadAlertAttachment(attachment, file, toProgress(progressListener));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void clearContinuingAlerts() {
        controller.clearContinuingAlerts();
    }

    @Override
    public void markLastMessagesAsRead(ChatChannel channel) {
        controller.markLastMessagesAsRead(channel);
    }

    @Override
    public List getLastVisibleButtons() {
        List<Beacon> devices = new ArrayList<>();
        // A null list from the controller gives an empty result. Otherwise each visible button is
        // copied into a fresh Beacon.
        if (controller.getLastVisibleButtons() != null) {
            for (BtLeButton button : controller.getLastVisibleButtons()) {
                devices.add(LiveLocationCollector.copy(button, (Beacon) Beacon.EMPTY_CREATOR.create()));
            }
        }
        return devices;
    }

    @Override
    public List getRunnableMacros() {
        return toTriggerHandlers(controller.getRunnableMacros());
    }

    @Override
    public void stop() {
        controller.stopBtLossDetectionTest();
    }

    @Override
    public void startLossDetectionTest() {
        controller.startBtLossDetectionTest();
    }

    @Override
    public void updateLastLocalizationRequest(PositionReading entry) {
        // The screen's reading is turned into a localization request, with its map position when
        // one is set.
        controller.updateLastLocalizationRequest(toLocalizationRequest(entry));
    }

    @Override
    public PositionReading getPendingPosition() {
        // Null when the controller holds no localization request.
        return toPositionReading(controller.getLastLocalizationRequest());
    }


    @Override
    public void registerButton(BeaconData entry) {
        // An entry whose identifier the controller does not know is registered as null.
        controller.registerButton(toBeacon(entry));
    }

    @Override
    public void deregisterButton(BeaconData entry) {
        controller.deregisterButton(toBeacon(entry));
    }

    @Override
    public String getCurrentNovaAlertAddress() {
        return controller.getCurrentNovaAlertAddress();
    }

    @Override
    public void addListener(final DeviceEventListener l) {
        // The controller speaks BackgroundEventListener; each screen listener gets a bridge that
        // hands on the events whose values convert to the screen's types.
        BackgroundEventAdapter bridge = new BackgroundEventAdapter() {
            @Override
            public void stateChanged(ConnectionStatus status) {
                l.onStateChanged(toConnectionState(status));
            }

            // Chat and push-to-talk events go on to the screen listener (PageEventListener) under the
            // same names.
            @Override
            public void chatChannelsMetadataChanged(List<ChatChannel> chatChannels) {
                l.onChatChannelsMetadataChanged(chatChannels);
            }

            @Override
            public void chatChannelsContentChanged(List<ChatChannel> chatChannels) {
                l.onChatChannelsContentChanged(chatChannels);
            }

            @Override
            public void chatChannelIdChanged(int previousId, int newId) {
                l.onChatChannelIdChanged(previousId, newId);
            }

            @Override
            public void pttChannelsMetadataChanged(List<ChatChannel> pttChannels) {
                l.onPttChannelsMetadataChanged(pttChannels);
            }

            @Override
            public void pttChannelsContentChanged(List<ChatChannel> pttChannels) {
                l.onPttChannelsContentChanged(pttChannels);
            }

            @Override
            public void pttChannelChanged(ChatChannel pttChannel) {
                l.onPttChannelChanged(pttChannel);
            }

            @Override
            public void chatMessageUpdated(ChatMessage message) {
                l.onChatMessageUpdated(message);
            }

            @Override
            public void unreadMessagesChanged(boolean unreadMessages) {
                l.onUnreadMessagesChanged(unreadMessages);
            }

            @Override
            public void chatUsersChanged(List<ChatUser> chatUsers) {
                l.onChatUsersChanged(chatUsers);
            }

            @Override
            public void currentlyTalkingPTTUsersChanged(List<ChatUser> chatUsers) {
                l.onCurrentlyTalkingPttUsersChanged(chatUsers);
            }

            @Override
            public void incomingPttCall() {
                l.onIncomingPttCall();
            }

            @Override
            public void updateServerDegradation(boolean degraded, ServerDegradationSeverity severity, String message) {
                // The severity is converted by name, and null stays null before the screen gets
                // it.
                l.onLogLevel(degraded, severity != null ? LogLevel.valueOf(severity.name()) : null, message);
            }

            @Override
            public void configChanged(boolean alertsEnabled, boolean locationEnabled, boolean bluetoothEnabled) {
                l.onFlagsChanged(alertsEnabled, locationEnabled, bluetoothEnabled);
            }

            @Override
            public void missedAlerts(int numberOfMissedAlerts) {
                l.onCount(numberOfMissedAlerts);
            }

            @Override
            public void alertAnswered(String alertId, AlertReaction reaction, String comment) {
                // The controller's reaction becomes the screen reaction of the same name. The
                // alert id and comment pass unchanged.
                l.onReaction(alertId, reaction != null ? AlertReaction2.valueOf(reaction.name()) : null, comment);
            }

            @Override
            public void routesStateChanged(RoutesUIState state) {
                // Uses the shared cached conversion, so a screen listener and getRouteState see
                // the same converted object for one controller state.
                l.onRouteState(toScreenRouteState(state));
            }

            @Override
            public void routeReportsChanged(List<ch.welvemex.mobile.controller.routeControl.RouteReport> reports) {
                l.onRoutes(toScreenReports(reports));
            }

            @Override
            public void runnableMacrosChanged(List<ch.welvemex.mobile.domain.Macro> macros) {
                // Each macro becomes a trigger handler with its own copy of the configuration.
                l.onTargets(toTriggerHandlers(macros));
            }

            @Override
            public void activeGroupsChanged(ArrayList<ch.welvemex.mobile.domain.ActiveGroup> groups) {
                // Active groups reach the screen as id/name pairs, always with true as the second
                // argument.
                l.onItemsLoaded(toKeyValues(groups), true);
            }

            @Override
            public void triggerableAlertsChanged(List<TriggerableAlert> alerts) {
                l.onEntries(alerts);
            }

            @Override
            public void historyItemsChanged(List<ch.welvemex.mobile.domain.HistoryItem> historyItems) {
                // History items reach the screen as copies, with the self-triggered details filled
                // in.
                l.onSubscriptions(toHistoryItems(historyItems));
            }

            @Override
            public void fireServerDegradationListChanged(List<ServerDegradation> degradations) {
                l.onValues(degradations);
            }

            @Override
            public void pendingAlertsChanged(List<IncommingAlert> alerts) {
                l.onPending(toAlerts(alerts));
            }

            @Override
            public void continuingAlertsChanged(List<ContinuingAlert> alerts) {
                l.onListUpdated(toAlarms(alerts));
            }

            @Override
            public boolean canHandleError(ch.welvemex.mobile.controller.ResolvableError error) {
                return l.onResolvable(toScreenError(error));
            }

            @Override
            public void valviRoStateChanged(ValviRoState state) {
                l.onSelfTest(state != null ? SelfTestStep.valueOf(state.name()) : null);
            }

            @Override
            public void newDebugConnectionData(DebugConnectionData data) {
                l.onConnectivity(toConnectivityEvent(data));
            }

            // The Flic button changed (ConfiguredFeaturesController: onFlicButtonChanged).
            @Override
            public void flic2ButtonChanged() {
                l.onReady();
            }

            // The registered alert button's state changed (connection, battery).
            @Override
            public void fireRegisteredBtButtonStatusChange(BtLeButton button) {
                // The event's button is not used. The screen gets a fresh copy of the controller's
                // registered alert button, with its connection and activation.
                l.onBeacon(getRegisteredBtAlertButton());
            }

            // A registered button pressed during its test.
            @Override
            public void fireRegisteredBtButtonPressed(ch.welvemex.mobile.controller.localisation.IBluetoothDevice button, boolean longPressed) {
                // A Bluetooth LE button is reported as the registered alert button's copy; any
                // other device is cast to the controller's Beacon and copied.
                l.onBeaconInfo(button instanceof BtLeButton ? getRegisteredBtAlertButton()
                        : toBeaconData((ch.welvemex.mobile.controller.localisation.Beacon) button), longPressed);
            }
        };
        // The bridge is stored before it is registered, so removeListener can find it once the
        // controller can call it. The controller call runs outside the map's lock.
        synchronized (listenerBridges) {
            listenerBridges.put(l, bridge);
        }
        controller.addBackgroundListener(bridge);
    }

    @Override
    public void removeListener(DeviceEventListener l) {
        BackgroundEventAdapter bridge;
        synchronized (listenerBridges) {
            bridge = listenerBridges.remove(l);
        }
        // A listener that was never added, or was already removed, is ignored.
        if (bridge != null) {
            controller.removeBackgroundListener(bridge);
        }
    }

    @Override
    public boolean isRouteCheckpointMissedAlarm() {
        return controller.isRouteCheckpointMissedAlarm();
    }

    @Override
    public void setLastVisibleButtons(List beacons) {
        controller.setLastVisibleButtons(beacons);
    }

    @Override
    public void registeredButtonPressedInTestMode(BeaconInfo location, boolean enabled) {
        controller.registeredButtonPressedInTestMode(location instanceof Beacon ? toBtLeButton((Beacon) location)
                : location instanceof BeaconData ? toBeacon((BeaconData) location) : null, enabled);
    }

    @Override
    public AlertContext runMacro(TriggerHandler request, Map parameters) {
        return toAlertContext(controller.runMacro(toMacro(request), parameters));
    }

    @Override
    public void triggerMacroOnLocation(LocationCollector.LocationType type, LocationCollector.Location2 location) {
        controller.triggerMacroOnLocation(toLocationType(type), LiveLocationCollector.toILocation(location));
    }

    @Override
    public void clearAndRefreshChat() throws ChainedException {
        controller.clearAndRefreshChat();
    }

    @Override
    public void disconnect() {
        controller.unRegisterBtAlertButton();
    }

    @Override
    public GpsLocation getGpsLocation() {
        return controller.getLastGPSLocation();
    }

    @Override
    public void applyNotice(AlertNotice notice) {
        // Only a notice with a detail does anything. The controller's overridden
        // ensureLocalNotConnectedAlarmNotifying then raises the local alarm and also adds a
        // connection-lost system notice through addSystemNotification.
        if (notice != null && notice.hasDetail()) {
            controller.ensureLocalNotConnectedAlarmNotifying(IncommingAlert.NotificationType.valueOf(notice.getDetail().name()));
        }
    }

    /**
     * A system notice raised: it replaces the active notice of its reason, is posted as a
     * notification and told to the screens.
     */
    protected void addSystemNotification(AlertNotice notice) {
        // The list changes under its lock, while the notification and the listener callbacks run
        // after the lock is released. For example, active [X lost, Y other] plus a new Z lost
        // gives [Z, Y]. X is dropped without going into the history and without its notification
        // being cancelled here.
        synchronized (activeSystemNotifications) {
            removeSystemNotifications(activeSystemNotifications, notice.getType());
            activeSystemNotifications.add(0, notice);
        }
        showSystemNotification(notice);
        fireSystemNotificationsChanged(notice, true);
    }

    /**
     * Matches are collected first and removed afterwards, which avoids changing the list while
     * iterating it. The removed notices are returned in list order, so the newest comes first.
     */
    private static List<AlertNotice> removeSystemNotifications(List<AlertNotice> notices, AlertNotice.AlertReason type) {
        List<AlertNotice> removed = new ArrayList<>();
        for (AlertNotice notice : notices) {
            if (notice.getType() == type) {
                removed.add(notice);
            }
        }
        notices.removeAll(removed);
        return removed;
    }

    /** Each screen listener hears of the notice and gets both lists. */
    private void fireSystemNotificationsChanged(AlertNotice notice, boolean added) {
        // The listener set is copied under the map's lock, so callbacks run without holding it.
        // The two lists are snapshot once and the same copies go to every screen.
        List<DeviceEventListener> screens;
        synchronized (listenerBridges) {
            screens = new ArrayList<>(listenerBridges.keySet());
        }
        List active = getActiveSystemNotifications();
        List history = getSystemNotificationsHistory();
        for (DeviceEventListener l : screens) {
            // A new notice goes to onNoticeAdded; acknowledgements, dismissals and resolutions go
            // to onNoticeUpdated. Either way, onNotice follows with both lists.
            if (added) {
                l.onNoticeAdded(notice);
            } else {
                l.onNoticeUpdated(notice);
            }
            l.onNotice(notice, active, history);
        }
    }

    @Override
    public List getActiveSystemNotifications() {
        synchronized (activeSystemNotifications) {
            // Returns a copy, so callers can iterate it while notices change.
            return new ArrayList<>(activeSystemNotifications);
        }
    }

    @Override
    public List getSystemNotificationsHistory() {
        // Locks the active list, because that one monitor guards both lists.
        synchronized (activeSystemNotifications) {
            return new ArrayList<>(systemNotificationsHistory);
        }
    }

    @Override
    public void acknowledgeSystemNotifications(List notices) {
        // A null or empty list does nothing. Otherwise the notices leave only the history, and one
        // update is fired with the first notice of the list.
        if (notices == null || notices.isEmpty()) {
            return;
        }
        synchronized (activeSystemNotifications) {
            systemNotificationsHistory.removeAll(notices);
        }
        fireSystemNotificationsChanged((AlertNotice) notices.get(0), false);
    }

    @Override
    public void dismissSystemNotification(AlertNotice notice) {
        if (notice == null) {
            return;
        }
        // The notice is marked acknowledged and its notification taken down, but it stays in
        // whichever list holds it.
        notice.setAcknowledged(true);
        cancelSystemNotification(notice);
        fireSystemNotificationsChanged(notice, false);
    }

    @Override
    public void updateSystemNotificationStatus(AlertNotice.AlertReason type) {
        // Every active notice of the reason moves to the front of the history, keeping its order.
        // For example, active [A, B] of that reason with history [C] gives history [A, B, C]. If
        // no notice has that reason, nothing is cancelled or fired.
        List<AlertNotice> resolved;
        synchronized (activeSystemNotifications) {
            resolved = removeSystemNotifications(activeSystemNotifications, type);
            systemNotificationsHistory.addAll(0, resolved);
        }
        // Cancelling and notifying run outside the lock, once for each resolved notice.
        for (AlertNotice notice : resolved) {
            cancelSystemNotification(notice);
            fireSystemNotificationsChanged(notice, false);
        }
    }

    @Override
    public boolean isRouteFinished() {
        return controller.isRouteFinished();
    }

    @Override
    public void setOverrideBluetoothLocationScan(boolean enabled) {
        controller.setOverrideBluetoothLocationScan(enabled);
    }

    @Override
    public FileTransferManager.CacheState getFileState(String id) {
        FileController.FileState state = controller.getFileState(id);
        // The controller's file state becomes the cache state of the same name; an unknown file
        // gives null.
        return state != null ? FileTransferManager.CacheState.valueOf(state.name()) : null;
    }

    /**
     * The controller this service forwards to; null before onCreate.
     */
    public BackgroundService getController() {
        return controller;
    }

    @Override
    public NetworkListener getNetworkListener() {
        // Null when the controller has no statistics reporter.
        return toNetworkListener(controller.getStatisticsReporter());
    }

    @Override
    public void resume() {
        controller.resumeConnectionMonitor();
    }

    @Override
    public void updateRegisteredBtAlertButtonConnectionState(boolean online) {
        controller.updateRegisteredBtAlertButtonConnectionState(online);
    }

    @Override
    public void confirmRouteFinished() {
        controller.confirmRouteFinished();
    }

    @Override
    public void setTracking(boolean tracking) {
        controller.onValviroRoutesStateChanged(tracking);
    }

    @Override
    public NamedEntry getConnectionInformation() {
        ch.welvemex.mobile.common.ConnectionInformation info = controller.getConnectionInformation();
        // Null when the controller has no connection information. A missing network type stays
        // null inside the entry.
        return info != null ? new NamedEntry(info.getUri(), info.getNetworkType() != null ? NetworkType.valueOf(info.getNetworkType().name()) : null) : null;
    }

    /**
     * The connection information screen is shown (ConnectionInformationController): its entry is
     * read once at attach (getConnectionInformation); the controller has nothing to run for it meanwhile.
     */
    @Override
    public void startConnectionInfo() {
        log.debug("Connection information shown: " + getConnectionInformation());
    }

    @Override
    public void stopConnectionInfo() {
        log.debug("Connection information closed");
    }

    /** The lone-worker supervision (with its self test) runs. */
    @Override
    public boolean isSelfTestRunning() {
        return controller.isValviRoRunning();
    }

    @Override
    public QrCodeLocation getQrCodeLocation() {
        return locationAs(QrCodeLocation.class, controller.getLastQRCodeLocation());
    }

    @Override
    public ReportGroup getReportGroup(String id) {
        // Runs the controller's alert list search for the id; null when it returns no result.
        AlertListSearchResult result = controller.runAlertListSearchResult(id);
        return result != null ? new ReportGroup(result.getSearchText(), result.wasSuccessful(), result.getUserMessage(), result.getSearchResults()) : null;
    }

    @Override
    public void onAlarm(IndAlarm alarm) {
        controller.processIndAlarmFromPushNotification(alarm);
    }

    @Override
    public File getFileByGuid(String name) {
        return controller.getFileByGuid(name);
    }

    @Override
    public void registerFileListener(String name, ProgressListener listener) {
        controller.registerFileListener(name, toProgress(listener));
    }

    @Override
    public WifiScanResult getWifiScanResult() {
        // Null when the last Wi-Fi location is missing or converts to another class.
        return locationAs(WifiScanResult.class, controller.getLastWIFILocation());
    }

    @Override
    public boolean isLocalizationSupported() {
        return controller.isLocalizationSupported();
    }

    @Override
    public int getLossDetectionBatteryLevel() {
        return controller.getLastBtLossDetectionBatteryLvl();
    }

    /**
     * Chooses the GPS collector the current settings call for and returns it. When the current one
     * is already of that kind it is returned unchanged. Otherwise the other kind is shut down, and
     * the chosen one is created and attached if it does not exist yet.
     */
    public LocationCollector switchLocationCollector(LocationCollector current) {
        if (isPlayServicesAvailable(getApplicationContext()) && appConfig.getAppSettings().isGpsFusedLocations()) {
            if (current instanceof GpsLocationCollector) {
                return current;
            }
            log.debug("GPSLocationCollector: Update - Using fused location collector");
            // For example, turning the fused setting on while the platform collector runs shuts
            // that collector down. The fused collector is created and attached if needed, and the
            // controller's hook wraps it anew because it differs from the current one.
            AbstractLocationProvider gps = this.gpsCollector;
            if (gps != null) {
                gps.shutdown();
            }
            if (fusedCollector == null) {
                fusedCollector = new GpsLocationCollector(this);
                fusedCollector.attach(this);
            }
            return fusedCollector;
        }
        if (current instanceof LocationManagerGpsCollector) {
            return current;
        }
        log.debug("GPSLocationCollector: Update - Using GPS location collector");
        // A collector that already exists is reused as it is and not attached again.
        AbstractLocationProvider fused = fusedCollector;
        if (fused != null) {
            fused.shutdown();
        }
        if (this.gpsCollector == null) {
            this.gpsCollector = new LocationManagerGpsCollector((LocationManager) getSystemService("location"));
            this.gpsCollector.attach(this);
        }
        return this.gpsCollector;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        // The base Service setup runs first; everything after it depends on a fully created
        // service.
        super.onCreate();
        log.info("Starting background service...");
        // Created before anything that posts to it: the refresh timer, the route notifier, the
        // state machine and the config reload.
        handler = new Handler();
        appConfig = AlertApplication.getInstance();
        PowerManager powerManager = (PowerManager) getSystemService("power");
        log.info("Aquiring KeepAwake PartialWake Lock");
        // The lock is acquired for the whole life of the service and released only in onDestroy.
        wakeLock = powerManager.newWakeLock(1, "novaalert:keepawake partial lock");
        wakeLock.acquire();
        // The strings must be set before createNotificationChannels and createLocationCollectors,
        // which both read from them.
        repository = appConfig.getStrings();
        notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        createNotificationChannels();
        // Runs before the controller exists, so it only removes notifications left over from
        // before. Notifications posted from this point on are not affected.
        notificationManagerCompat.cancelAll(); // clear all notifications that are stored
        // Controller callbacks are forwarded to this service
        // The controller reads its settings and texts through the older Configuration and
        // MessageProvider: the same shared preferences and resources that appConfig's settings and
        // strings are built on. The Configuration is the application's one instance, which the
        // controller's socket provider shares.
        MessageProvider controllerMessages = new AndroidMessagesProvider(getResources());
        // The location collectors are built and wrapped before the controller and handed to it.
        // The anonymous subclass turns each controller hook into a call on this service, mostly to
        // abstract methods the concrete service implements.
        controller = new BackgroundService(appConfig.getControllerConfiguration(), controllerMessages, createLocationCollectors()) {
            @Override
            public void showTriggeringAlertNotification(TriggerableAlert alarm, long timestamp) {
                // A triggered alert from the controller is shown through the concrete service's
                // onAlertTriggered.
                NovaAlertService.this.onAlertTriggered(alarm, timestamp);
            }
            public void onValviroStateChanged(ValviRoState state) {
                NovaAlertService.this.onValviroUpdate(state);
            }

            @Override
            public void notifyUserMacroSuccess(String text) {
                NovaAlertService.this.onMessage(text);
            }

            @Override
            public void cancelNotification(IncommingAlert groupEntry) {
                // The controller's request to drop an alert's notification goes to this service's
                // abstract cancelNotification.
                NovaAlertService.this.cancelNotification(groupEntry);
            }

            @Override
            public void showValviRoLocalizationWarning(String reason) {
                NovaAlertService.this.showErrorMessage(reason);
            }

            @Override
            public void stopPushToTalkListener() {
                NovaAlertService.this.stopPushToTalkListener();
            }
            public void importCertificate(byte[] bytes, String payload, boolean messageId) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
                NovaAlertService.this.importCertificate(bytes, payload, messageId);
            }

            @Override
            public void alertTimedOut(IncommingAlert alert) {
                // An alert that timed out is shown again through showAlert.
                NovaAlertService.this.showAlert(alert);
            }

            @Override
            public void allPermissionsGranted() {
                NovaAlertService.this.onRegistrationComplete();
            }

            @Override
            public void performTagActions(String message, ILocationCollector.ILocation scanp, String subfolder) {
                NovaAlertService.this.onLocationCommand(message, scanp, subfolder);
            }

            @Override
            public boolean startPushToTalkStream(IPttServiceListener alarm) {
                return NovaAlertService.this.handleDevice(alarm);
            }

            @Override
            public boolean isPushToTalkFloaterVisible() {
                return NovaAlertService.this.isPushToTalkFloaterVisible();
            }

            @Override
            public void cancelPreAlert(BackgroundAlertType purpose) {
                NovaAlertService.this.onAlertTypeChanged(AlertType.valueOf(purpose.name()));
            }

            @Override
            public void stopValviRoSupervision() {
                NovaAlertService.this.onLogout();
            }

            @Override
            public void initiateCall(String text) {
                NovaAlertService.this.showNotice(text);
            }
            public boolean canTrigger(AlertTriggering alarm) {
                return NovaAlertService.this.canTrigger(alarm);
            }

            @Override
            public void ensureLocalNotConnectedAlarmNotifying(IncommingAlert.NotificationType type) {
                // The local not-connected alarm, and the system notice of the lost connection.
                super.ensureLocalNotConnectedAlarmNotifying(type);
                // The notice's notification type is converted by name from the controller's type.
                // addSystemNotification replaces any earlier connection-lost notice.
                NovaAlertService.this.addSystemNotification(AlertNotice.create(AlertNotice.AlertReason.CONNECTION_LOST,
                        Alert.NotificationType.valueOf(type.name()), repository));
            }

            @Override
            public void moveLocalAlarmToHistory(String localAlarmPrefix) {
                // The controller moves the alarm first. Only the not-connected local alarm also
                // resolves the connection-lost notices, which then move into the history.
                super.moveLocalAlarmToHistory(localAlarmPrefix);
                // The connection is back: its notice is resolved as well.
                if (NOT_CONNECTED_LOCAL_ALARM.equals(localAlarmPrefix)) {
                    NovaAlertService.this.updateSystemNotificationStatus(AlertNotice.AlertReason.CONNECTION_LOST);
                }
            }

            @Override
            public boolean isNotificationTypeIntense(IncommingAlert.NotificationType type) {
                // The controller's notification type is converted by name to the service's type
                // before the subclass is asked.
                return NovaAlertService.this.isChannelEnabled(Alert.NotificationType.valueOf(type.name()));
            }

            @Override
            public void chatPushToTalkMessageReceived(ChatMessage entry, int remainingTime) {
                NovaAlertService.this.onAlertStateChanged(entry, remainingTime);
            }

            @Override
            public boolean isSMSFallbackAvailable() {
                return NovaAlertService.this.isSMSFallbackAvailable();
            }

            @Override
            public void setBtAlertButtonActivated(boolean enabled) {
                NovaAlertService.this.setAlarmEnabled(enabled);
            }

            @Override
            public void setRouteActivityActiveAndInForeground(boolean enabled) {
                NovaAlertService.this.setAutoMode(enabled);
            }
            public void onMessageQueued(String alarmText) {
                NovaAlertService.this.onMessageQueued(alarmText);
            }

            @Override
            public ch.welvemex.mobile.domain.ChatChannel getCurrentPTTChannel() {
                return NovaAlertService.this.getCurrentPTTChannel();
            }

            @Override
            public void showPushToTalkFloat() {
                NovaAlertService.this.onRestart();
            }

            @Override
            public boolean muteRoutesLocalisationTone() {
                return NovaAlertService.this.isSilent();
            }

            @Override
            public void hidePushToTalkFloat() {
                NovaAlertService.this.onPause();
            }

            @Override
            public boolean showWelcomeScreen() {
                // The controller's question is answered with isConfigured, which is true while the
                // welcome flag is set or forced.
                return NovaAlertService.this.isConfigured();
            }

            @Override
            public boolean hasOngoingCall() {
                return NovaAlertService.this.hasOngoingCall();
            }

            @Override
            public void setIsRunningOnForeground(boolean load) {
                NovaAlertService.this.setBackgroundMode(load);
            }

            @Override
            public boolean isPanicButtonAddOnInstalled() {
                return NovaAlertService.this.isStartupComplete();
            }

            @Override
            public boolean hasActiveCall() {
                return NovaAlertService.this.hasActiveCall();
            }

            @Override
            public TriggerResponse triggerAlert(TriggerableAlert alarm, String triggerType, long timestamp, Reference<String> holder, List<TriggerableAlertAttachment> alertCategories, List<String> plan) {
                // The subclass builds the request, and its result is converted by name into the
                // controller's trigger response.
                return toTriggerResponse(NovaAlertService.this.createAlertRequest(alarm, triggerType, timestamp, holder, alertCategories, plan));
            }

            @Override
            public void ensureValviRoSupervisionStarted(ValviroStartReason pushState, boolean enabled) {
                NovaAlertService.this.setPushState(pushState, enabled);
            }

            @Override
            public boolean isRouteActivityActiveAndInForeground() {
                return NovaAlertService.this.isInteractive();
            }

            @Override
            public void muteRouteCheckpointPrewarn() {
                NovaAlertService.this.onLowPriority();
            }

            @Override
            public boolean shouldAskBeforeTriggering() {
                return NovaAlertService.this.isDeviceLocked();
            }

            @Override
            public boolean isUSBCableConnected() {
                return NovaAlertService.this.isUSBCableConnected();
            }

            @Override
            public int getRemainingScanTime() {
                return NovaAlertService.this.getBatteryLevel();
            }

            @Override
            public void startApp() {
                // The controller's start request runs the same daemon reconnect thread onCreate
                // uses.
                NovaAlertService.this.startReconnectThread();
            }

            @Override
            public void sendPttCall(ch.welvemex.mobile.domain.ChatChannel group, IPttCallListener message) {
                NovaAlertService.this.sendPttCall(group, message);
            }

            @Override
            public int getPanicButtonAlertNumber() {
                return NovaAlertService.this.getRetryCount();
            }

            @Override
            public void permissionGranted() {
                NovaAlertService.this.onNetworkRecovered();
            }

            @Override
            public void stopPushToTalkStream() {
                NovaAlertService.this.onStop();
            }

            @Override
            public void muteLocalisationTone() {
                NovaAlertService.this.onBatteryLow();
            }

            @Override
            public void updateTriggeringAlertNotification(TriggerableAlert alarm, long msg, TriggerResponse message) {
                // The controller's trigger response is converted by name into the result type the
                // subclass takes.
                NovaAlertService.this.onAlertDelivered(alarm, msg, toOperationResult(message));
            }

            @Override
            public void starPushToTalkListener(ch.welvemex.mobile.domain.ChatChannel event) {
                NovaAlertService.this.startPushToTalkListener(event);
            }

            @Override
            public boolean executeValviRoMacro(String command, Map<String, String> message) throws Exception {
                return NovaAlertService.this.handleCommand(command, message);
            }

            @Override
            public void initPhoneStateListener() {
                NovaAlertService.this.onRestartRequested();
            }

            @Override
            public void triggerDirectAlert(TriggerableAlert alarm) {
                NovaAlertService.this.onAlertReceived(alarm);
            }

            @Override
            public void openConfigFile(String command) {
                NovaAlertService.this.onCommandReceived(command);
            }

            @Override
            public void ensureGPSEnabled() {
                NovaAlertService.this.onDisconnect();
            }

            @Override
            public void ensureNFCEnabled() {
                NovaAlertService.this.onTimeout();
            }

            @Override
            public void notifyUserMacroFailed() {
                NovaAlertService.this.onAlertsCleared();
            }

            @Override
            public void checkForMissedDegradations(boolean verbose) {}

            @Override
            public void openInstallPanicButtonAddOnDialog() {
                NovaAlertService.this.onAppUpdate();
            }

            @Override
            public void muteNotification(IncommingAlert groupEntry) {
                NovaAlertService.this.onAlertAcknowledged(groupEntry);
            }

            @Override
            public void lossDetectionChanged(boolean back) {
                NovaAlertService.this.setConfirmationRequired(back);
            }
            public void onLocalConfig(AlertNotice config) {
                NovaAlertService.this.onLocalConfig(config);
            }

            @Override
            public boolean isValviRoRunning() {
                return NovaAlertService.this.isUserPresent();
            }
            public IncommingAlert getAlertByUid(String id) {
                return NovaAlertService.this.getAlertByUid(id);
            }

            @Override
            public boolean isValviRoAlarmActive() {
                return NovaAlertService.this.hasActiveAlert();
            }

            @Override
            public void makeValviRoCall() {
                NovaAlertService.this.onPowerSave();
            }

            @Override
            public ILocationCollector updateGpsLocationCollector(ILocationCollector scanner) {
                // A scanner that is not one of this service's wrappers counts as no current
                // collector. switchLocationCollector then never returns it unchanged, so a new
                // wrapper is always made.
                LocationCollector current = scanner instanceof LiveLocationCollector ? ((LiveLocationCollector) scanner).getCollector() : null;
                LocationCollector next = NovaAlertService.this.switchLocationCollector(current);
                // The same wrapper is kept when the collector does not change, so the controller
                // keeps its existing object.
                return next == current ? scanner : new LiveLocationCollector(next, NovaAlertService.this, appConfig.getAppSettings());
            }

            @Override
            public void registerNewPushToken(String token) {
                NovaAlertService.this.onPushTokenChanged(token);
            }

            @Override
            public void stopPushToTalkFloat() {
                NovaAlertService.this.onAlertRead();
            }

            @Override
            public TriggerResponse sendSMSFallback(TriggerableAlert alarm, long timestamp, String triggerType) {
                // The subclass sends the fallback, and its result is converted by name for the
                // controller.
                return toTriggerResponse(NovaAlertService.this.sendSMSFallback(alarm, timestamp, triggerType));
            }

            @Override
            public void cancelNotification(long timeout) {
                NovaAlertService.this.onDelayElapsed(timeout);
            }

            @Override
            public boolean isBtButtonRegistered() {
                return NovaAlertService.this.isBtButtonRegistered();
            }
            public void handleEvent(LocalizationConfig config, AlertTriggering triggering) {
                NovaAlertService.this.handleEvent(config, triggering);
            }

            @Override
            public void valviRoUnBlockDevice() {
                NovaAlertService.this.onSessionEnd();
            }

            @Override
            public void valviRoBlockDevice() {
                NovaAlertService.this.onSessionStart();
            }

            @Override
            public void closeTimedOutAlert(IncommingAlert groupEntry) {
                NovaAlertService.this.onAlertRemoved(groupEntry);
            }

            @Override
            public void uploadInBackground(File buffer, String event, AttachmentType cause) throws Exception {
                // The attachment type is converted by name into the report type the subclass
                // takes.
                NovaAlertService.this.uploadInBackground(buffer, event, ReportType.valueOf(cause.name()));
            }

            public void onUserChanged(String userId) {
                NovaAlertService.this.onUserChanged(userId);
            }

            @Override
            public void startBtAlertButtonManager() {
                NovaAlertService.this.startBtAlertButtonManager();
            }

            @Override
            public boolean getBtAlertButtonActivated() {
                return NovaAlertService.this.isInBackground();
            }

            @Override
            public void showNotificationScanOnAlert(TriggerableAlert alarm, long msg) {
                NovaAlertService.this.onAlertTimeout(alarm, msg);
            }
            @Override
            public boolean isRouteCheckpointPrewarnPlaying() {
                return NovaAlertService.this.isRegistering();
            }
            public void displayText(String data) {
                NovaAlertService.this.showToast(data);
            }
            public void onNetworkToggle(boolean protect) {
                NovaAlertService.this.onNetworkToggle(protect);
            }

            @Override
            public void onUserDataChanged(boolean succeded) {
                NovaAlertService.this.setDebugMode(succeded);
            }

            @Override
            public void stopBtAlertButtonManager() {
                NovaAlertService.this.stopBtAlertButtonManager();
            }

            @Override
            public boolean isPerAlertActive() {
                return NovaAlertService.this.isPerAlertActive();
            }

            @Override
            public ArrayList<File> getLogs(LogFileType logFileType) {
                return NovaAlertService.this.getLogs(logFileType);
            }

            @Override
            public void openAlarmReportFor(SelfTriggeredAlert triggeredAlert) {
                NovaAlertService.this.openAlarmReportFor(triggeredAlert);
            }

            @Override
            public String getCurrentPTTMessageID() {
                return NovaAlertService.this.getCurrentPTTMessageID();
            }

            @Override
            public IPTTPlaybackEngine playbackPushToTalkMessage(String path, IPlaybackEngineProgress progress) {
                return NovaAlertService.this.playbackPushToTalkMessage(path, progress);
            }

            @Override
            public int getPlayDurationOfPTTFile(String rawFilePath) {
                return NovaAlertService.this.getPlayDurationOfPTTFile(rawFilePath);
            }

            @Override
            public String getRingtoneForNotificationType(IncommingAlert.NotificationType type) {
                return NovaAlertService.this.getRingtoneForNotificationType(type);
            }
        };
        // The service's own controller listener, separate from the screens' bridges. It keeps the
        // notifications and views up to date and is registered only after the rest of onCreate's
        // setup, a few steps further on.
        eventListener = new BackgroundEventAdapter() {
            private void reloadConfig() {
                // Runs on the handler's thread, because configChanged posts it there.
                NovaAlertService.this.appConfig.applyConfiguration();
            }

            @Override
            public void updateServerDegradation(boolean active, ServerDegradationSeverity info, String detail) {
                NovaAlertService service = NovaAlertService.this;
                // The degradation flag and detail are stored before the notification is rebuilt,
                // so buildNotification sees the new values. handleConnectionState may also switch
                // demo mode off.
                service.active = active;
                if (active) {
                    service.statusDetail = detail;
                } else {
                    service.statusDetail = "";
                }
                service.handleConnectionState(toConnectionState(service.controller.getConnectionStatus()));
            }

            @Override
            public void configChanged(boolean changed, boolean reload, boolean restart) {
                log.info("Config was changed");
                // The first flag goes to the subclass. The configuration is reloaded on the
                // handler only when the reload flag is set, and the third flag is not used.
                NovaAlertService.this.applyConfigChange(changed);
                if (reload) {
                    NovaAlertService.this.handler.post(() -> reloadConfig());
                }
            }

            public void onNoticeUpdated(AlertNotice notice, List added, List removed) {
                if (notice != null) {
                    NovaAlertService.this.onConfigUpdated(notice);
                }
            }

            @Override
            public void alertAnswered(String id, AlertReaction reaction, String text) {
                // The answered alert is looked up in the history by exact id, not by prefix. When
                // it is not there, no notification is cancelled.
                ch.welvemex.mobile.domain.HistoryItem item = NovaAlertService.this.controller.getHistoryItem(id, false);
                if (item != null) {
                    NovaAlertService.this.cancelNotification(item.getIncommingAlert());
                }
            }

            @Override
            public void pendingAlertsChanged(List<IncommingAlert> list) {
                // Stale notifications are cancelled before the views are refreshed.
                NovaAlertService.this.reconcileGhostNotifications(list);
                NovaAlertService.this.refreshViews();
            }

            @Override
            public void missedAlerts(int count) {
                NovaAlertService.this.onCountChanged(count);
            }

            @Override
            public void unreadMessagesChanged(boolean completed) {
                // onSyncComplete runs only when the flag is true, while the views are refreshed
                // either way.
                if (completed) {
                    NovaAlertService.this.onSyncComplete();
                }
                NovaAlertService.this.refreshViews();
            }

            @Override
            public void continuingAlertsChanged(List<ContinuingAlert> list) {
                // The adapter's own handling runs before the views are refreshed.
                super.continuingAlertsChanged(list);
                NovaAlertService.this.refreshViews();
            }

            @Override
            public void stateChanged(ConnectionStatus state) {
                // Every controller status change refreshes the status notification and may switch
                // demo mode off.
                NovaAlertService.this.handleConnectionState(toConnectionState(state));
            }

            @Override
            public void incommingAlert(IncommingAlert alert) {
                NovaAlertService.this.onAlertChanged(alert);
            }

            @Override
            public void incomingPttCall() {
                NovaAlertService.this.onPermissionChanged();
                NovaAlertService.this.refreshViews();
            }

            @Override
            public void triggerableAlertsChanged(List<TriggerableAlert> list) {
                NovaAlertService.this.onLocationsChanged();
            }

            public void onNoticeReceived(AlertNotice notice) {
                NovaAlertService.this.onConfigReceived(notice);
            }

            @Override
            public void fireServerDegradationListChanged(List<ServerDegradation> list) {
                // Only the first record is used. A null or empty list is ignored.
                if (list != null && !list.isEmpty()) {
                    NovaAlertService.this.onRecordReceived(list.get(0));
                }
            }
        };
        // Only the collector chosen in createLocationCollectors exists at this point, and it is
        // attached now that the controller is built.
        LocationManagerGpsCollector gps = gpsCollector;
        if (gps != null) {
            gps.attach(this);
        }
        AbstractLocationProvider fused = fusedCollector;
        if (fused != null) {
            fused.attach(this);
        }
        // The route service is initialised before any listener is registered or the route notifier
        // starts.
        controller.initializeRouteService();
        // The subclass's alert services start only when Play services are available.
        if (isPlayServicesAvailable(getApplicationContext())) {
            startAlertServices();
        }
        // Registered only after the controller's route service is initialised, so from here on the
        // service hears the controller's events.
        controller.addBackgroundListener(eventListener);
        // Listens from here until onDestroy stops it and releases it.
        routeControlNotifier = new RouteControlNotifier(handler, getApplicationContext(), this, repository, appConfig.getAppSettings());
        routeControlNotifier.startListening();
        startValviRoSupervision();
        setupNotifications();
        registerReceivers();
        onServiceStarted();
        onLocationsChanged();
        // With a demo master address no reconnect is started, and the notification is built once
        // from the current state. Otherwise the status changes the controller reports during
        // reconnection reach handleConnectionState through the event listener.
        if (!appConfig.getAppSettings().isDemoMasterUri()) {
            startReconnectThread();
        } else {
            updateNotification(buildNotification(getConnectionState()));
        }
    }

    /**
     * Creates the lone-worker supervision and runs it (it starts in stand-by); each state change is
     * handed to the controller, which tells the listeners.
     */
    private void startValviRoSupervision() {
        // Needs the handler and the settings, so it is created only after both exist in onCreate.
        valviRoStateMachine = new valviro.ValviRoStateMachine(handler, getApplicationContext(), this, appConfig.getAppSettings());
        // Each machine state goes to the controller under the controller state of the same name. A
        // state with no such name makes valueOf throw; it is logged and not passed on.
        valviRoStateMachine.setListener(state -> {
            try {
                controller.setValviRoState(ValviRoState.valueOf(state.name()));
            } catch (IllegalArgumentException e) {
                log.warn("No controller state for " + state);
            }
        });
        // Started on its own thread without waiting for it: the service's creation goes on.
        valviRoStateMachine.start();
    }

    /**
     * The user mutes the localisation tone: the lone-worker supervision's (after its alert) and the
     * route's (after a missed checkpoint).
     */
    @Override
    public void stopTone() {
        // Either part may not exist yet, so each is checked before its tone is stopped.
        if (valviRoStateMachine != null) {
            valviRoStateMachine.getNotifier().stopLocalizationTone();
        }
        if (routeControlNotifier != null) {
            routeControlNotifier.stopLocalizationTone();
        }
    }

    /**
     * The user cancels the running pre-alert (the lock-screen pre-alert screen).
     */
    @Override
    public void cancelPreAlert() {
        // Before the state machine exists, a cancel request does nothing.
        if (valviRoStateMachine != null) {
            valviRoStateMachine.onCancelPreAlert();
        }
    }

    /**
     * Undoes onCreate: the route notifier, then the state machine, waiting for it to stop, then
     * the service's controller listener, the GPS collectors, the refresh timer and the wake lock.
     * Each step checks for null, so a partly finished onCreate can still be torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (routeControlNotifier != null) {
            routeControlNotifier.stopListening();
            routeControlNotifier.release();
        }
        if (valviRoStateMachine != null) {
            valviRoStateMachine.stopAndWait();
        }
        if (controller != null && eventListener != null) {
            controller.removeBackgroundListener(eventListener);
        }
        AbstractLocationProvider gps = gpsCollector;
        if (gps != null) {
            gps.shutdown();
        }
        AbstractLocationProvider fused = fusedCollector;
        if (fused != null) {
            fused.shutdown();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (wakeLock != null) {
            log.info("Releasing KeepAwake PartialWake Lock");
            // Setting the field to null keeps a second onDestroy from releasing the lock again,
            // which a wake lock that is no longer held does not allow.
            wakeLock.release();
            wakeLock = null;
        }
    }

    public abstract void showAlert(IncommingAlert alert);

    @Override
    public abstract void onMessage(String text);

    protected abstract void onAlertStateChanged(ChatMessage alertEvent, int remainingTime);

    /**
     * Also reached from the controller's cancelNotification hook, from reconcileGhostNotifications
     * for stale alerts, and from the event listener when an alert is answered.
     */
    public abstract void cancelNotification(IncommingAlert alert);

    @Override
    public abstract void stopPushToTalkListener();

    /**
     * Called from onCreate only when Play services are available.
     */
    protected abstract void startAlertServices();

    /**
     * Receives only the first entry of a non-empty degradation list.
     */
    protected abstract void onRecordReceived(ServerDegradation record);

    /**
     * Called at the end of onCreate's setup, after the receivers are registered and before the
     * reconnect starts.
     */
    protected abstract void onServiceStarted();

    public abstract void setPushState(ValviroStartReason pushState, boolean active);

    @Override
    public abstract boolean isPushToTalkFloaterVisible();

    public abstract boolean handleCommand(String command, Map value) throws Exception;

    @Override
    public abstract void showNotice(String text);

    /**
     * Called by every status refresh path: the timer, reconcileGhostNotifications,
     * handleConnectionState and onCreate. The result always goes straight to updateNotification.
     */
    protected abstract ServiceStatus buildNotification(ConnectionState connectionState);

    public abstract boolean isChannelEnabled(Alert.NotificationType type);

    /**
     * Called in onCreate after the route notifier and the lone-worker state machine have started.
     */
    protected abstract void setupNotifications();

    protected abstract void registerReceivers();

    @Override
    public abstract void setAlarmEnabled(boolean enabled);

    @Override
    public abstract void onRestart();

    @Override
    public abstract boolean hasOngoingCall();

    @Override
    public abstract boolean isStartupComplete();

    /**
     * Receives the first flag of the controller's configChanged.
     */
    protected abstract void applyConfigChange(boolean withRestart);

    @Override
    public abstract OperationResult createAlertRequest(TriggerableAlert alarm, String triggerType, long timestamp, Reference<String> holder, List alertCategories, List plan);

    /**
     * Receives the controller's count of missed alerts.
     */
    protected abstract void onCountChanged(int count);

    @Override
    public abstract boolean isInteractive();

    /**
     * Also called from clearStoredConfig, which runs on the background thread resetConfiguration
     * starts, not on the main thread.
     */
    protected abstract void applyNotificationSettings();

    protected abstract void onConfigReceived(AlertNotice config);

    /** Posts the notification of a system notice (under its status code). */
    protected abstract void showSystemNotification(AlertNotice notice);

    /** Takes down the notification of a system notice. */
    protected abstract void cancelSystemNotification(AlertNotice notice);

    public abstract void onValviroUpdate(ValviRoState state);

    public abstract void setValviroController(AbstractValviroController controller);

    /**
     * Receives each incoming alert the controller reports.
     */
    protected abstract void onAlertChanged(IncommingAlert alert);

    @Override
    public abstract void onAlertReceived(TriggerableAlert alert);

    @Override
    public abstract void onDisconnect();

    /**
     * Called only when the controller reports the unread-messages flag as true, just before
     * refreshViews.
     */
    protected abstract void onSyncComplete();

    @Override
    public abstract void onTimeout();

    protected abstract void onPermissionChanged();

    protected abstract void onConfigUpdated(AlertNotice config);

    public abstract void onRestartRequested();

    @Override
    public abstract IncommingAlert getAlertByUid(String id);

    /**
     * Posts the status built by buildNotification; every refresh path calls the two as a pair.
     */
    protected abstract void updateNotification(ServiceStatus status);

    /**
     * Called once at the end of onCreate and again whenever the controller's triggerable alerts
     * change.
     */
    protected abstract void onLocationsChanged();

    /**
     * Called after pending alerts, unread messages, continuing alerts or an incoming push-to-talk
     * call change.
     */
    protected abstract void refreshViews();

    @Override
    public abstract void onPushTokenChanged(String token);

    /**
     * Reached through the controller's displayText hook.
     */
    public abstract void showToast(String text);

    @Override
    public abstract OperationResult sendSMSFallback(TriggerableAlert alarm, long timestamp, String triggerType);

    @Override
    public abstract void onAlertRemoved(IncommingAlert groupEntry);

    @Override
    public abstract void startBtAlertButtonManager();

    @Override
    public abstract boolean isInBackground();

    @Override
    public abstract boolean isRegistering();

    /**
     * Hooks the controller calls through the anonymous BackgroundService in onCreate.
     */
    public abstract void onAlertTriggered(TriggerableAlert alarm, long timestamp);

    public abstract void showErrorMessage(String reason);

    /**
     * Reached through the controller's certificate import hook, with its three arguments in the
     * same order.
     */
    public abstract void importCertificate(byte[] bytes, String alias, boolean append) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException;

    /**
     * Reached when the controller reports that all permissions are granted.
     */
    public abstract void onRegistrationComplete();

    public abstract void onLocationCommand(String message, ILocationCollector.ILocation location, String data);

    public abstract boolean handleDevice(IPttServiceListener listener);

    public abstract void onAlertTypeChanged(AlertType alertType);

    /**
     * Reached when the controller asks to stop the lone-worker supervision.
     */
    public abstract void onLogout();

    public abstract boolean canTrigger(AlertTriggering alarm);

    public abstract boolean isSMSFallbackAvailable();

    public abstract void setAutoMode(boolean enabled);

    public abstract void onMessageQueued(String alarmText);

    public abstract ch.welvemex.mobile.domain.ChatChannel getCurrentPTTChannel();

    public abstract boolean isSilent();

    public abstract void onPause();

    public abstract void setBackgroundMode(boolean background);

    public abstract void onLowPriority();

    public abstract boolean isDeviceLocked();

    public abstract boolean isUSBCableConnected();

    public abstract int getBatteryLevel();

    public abstract void sendPttCall(ch.welvemex.mobile.domain.ChatChannel channel, IPttCallListener callback);

    public abstract void onNetworkRecovered();

    public abstract void onStop();

    public abstract void onBatteryLow();

    /**
     * Receives the controller's trigger response after it has been converted by name.
     */
    public abstract void onAlertDelivered(TriggerableAlert alarm, long timestamp, OperationResult result);

    public abstract void startPushToTalkListener(ch.welvemex.mobile.domain.ChatChannel channel);

    public abstract void onCommandReceived(String command);

    public abstract void onAlertsCleared();

    public abstract void onAppUpdate();

    public abstract void onAlertAcknowledged(IncommingAlert alert);

    public abstract void setConfirmationRequired(boolean required);

    public abstract void onLocalConfig(AlertNotice config);

    public abstract boolean isUserPresent();

    public abstract boolean hasActiveAlert();

    public abstract void onPowerSave();

    public abstract void onAlertRead();

    public abstract void onDelayElapsed(long timeout);

    public abstract boolean isBtButtonRegistered();

    public abstract void handleEvent(LocalizationConfig config, AlertTriggering triggering);

    public abstract void onSessionEnd();

    public abstract void onSessionStart();

    /**
     * The controller's attachment type arrives converted by name to a report type.
     */
    public abstract void uploadInBackground(File file, String name, ReportType type) throws Exception;

    public abstract void onUserChanged(String userId);

    public abstract void onAlertTimeout(TriggerableAlert alarm, long timestamp);

    public abstract void onNetworkToggle(boolean enabled);

    public abstract boolean isPerAlertActive();

    public abstract void stopBtAlertButtonManager();

    public abstract ArrayList<File> getLogs(LogFileType logFileType);

    public abstract void openAlarmReportFor(SelfTriggeredAlert triggeredAlert);

    public abstract String getCurrentPTTMessageID();

    public abstract IPTTPlaybackEngine playbackPushToTalkMessage(String path, IPlaybackEngineProgress progress);

    public abstract int getPlayDurationOfPTTFile(String rawFilePath);

    public abstract String getRingtoneForNotificationType(IncommingAlert.NotificationType type);

    /**
     * The controller reports progress through IProgress; the screens hand in a ProgressListener.
     */
    private static IProgress toProgress(final ProgressListener listener) {
        // A null listener gives null, so the controller gets no progress object.
        if (listener == null) {
            return null;
        }
        return new IProgress() {
            @Override
            public void setProgress(int progress) {
                listener.onProgress(progress);
            }

            @Override
            public void setFinished() {
                listener.onComplete();
            }

            @Override
            public void start() {
                listener.start();
            }

            @Override
            public void failed(String errMsg) {
                listener.onError(errMsg);
            }
        };
    }

    /**
     * Like toProgress, and the controller's cancel listener is handed to the screen's cancel
     * callback.
     */
    private static IStoppableProgress toStoppableProgress(final CancelableProgressListener listener) {
        if (listener == null) {
            return null;
        }
        // The same wrapping as toProgress is reused for the progress calls, and only the cancel
        // registration is added on top.
        final IProgress progress = toProgress(listener);
        return new IStoppableProgress() {
            @Override
            public void registerCancelListener(Runnable cancelListener) {
                // The controller hands in its cancel action, and the screen keeps it as its cancel
                // callback.
                listener.setCancelCallback(cancelListener);
            }

            @Override
            public void setProgress(int value) {
                progress.setProgress(value);
            }

            @Override
            public void setFinished() {
                progress.setFinished();
            }

            @Override
            public void start() {
                progress.start();
            }

            @Override
            public void failed(String errMsg) {
                progress.failed(errMsg);
            }
        };
    }

    /** A controller alert in the service's form: both generations persist it in the same layout. */
    private static Alert toAlert(IncommingAlert alert) {
        return alert != null ? LiveLocationCollector.copy(alert, (Alert) Alert.EMPTY_ELEMENT_CREATOR.create()) : null;
    }

    /** The controller's own alert that a service alert was copied from, found by its server GUID. */
    private IncommingAlert toIncommingAlert(Alert alert) {
        // The service copy carries no link back, so the controller's alert is found again by
        // server GUID. Null when the controller no longer has it.
        return alert != null ? controller.getIncommingAlertByServerGuid(alert.getServerGUID()) : null;
    }

    private static AlertReaction toAlertReaction(AlertReaction2 reaction) {
        // Reactions map by name; null stays null.
        return reaction != null ? AlertReaction.valueOf(reaction.name()) : null;
    }

    private static List toAlerts(List<IncommingAlert> alerts) {
        List list = new ArrayList<>();
        // A null list gives an empty list. Each alert is copied, in the same order.
        if (alerts != null) {
            for (IncommingAlert alert : alerts) {
                list.add(toAlert(alert));
            }
        }
        return list;
    }

    /** A controller continuing alert as list item: both persist in the same layout. */
    private static List toAlarms(List<ContinuingAlert> alerts) {
        // A null list gives an empty list. Each continuing alert is copied into a new Alarm.
        List list = new ArrayList<>();
        if (alerts != null) {
            for (ContinuingAlert alert : alerts) {
                list.add(LiveLocationCollector.copy(alert, new Alarm()));
            }
        }
        return list;
    }

    private static HistoryItem toHistoryItem(ch.welvemex.mobile.domain.HistoryItem item) {
        // A null item gives null. Otherwise the fields are copied into a new history item.
        HistoryItem copy = item != null ? LiveLocationCollector.copy(item, (HistoryItem) HistoryItem.EMPTY_ELEMENT_CREATOR.create()) : null;
        // The event reads its attachments not back and the stream leaves out the trigger state (run time
        // only): the copy takes both as the controller holds them.
        if (copy != null && item.isSelfTriggered()) {
            SelfTriggeredAlert alert = item.getSelfTriggeredAlert();
            // The attachments are appended to the copy's list, the current state is set through
            // changeState with null as its second argument, and each state/time pair of the
            // history is put under the phase of the same name.
            copy.getSelfTriggered().getAttachments().addAll(alert.getAttachments());
            if (alert.getTriggerState() != null) copy.getSelfTriggered().changeState(app.alert3.TriggerPhase.valueOf(alert.getTriggerState().name()), null);
            for (Map.Entry<TriggerState, Long> e : alert.getTriggerStateHistory().entrySet()) copy.getSelfTriggered().getTriggerStateHistory().put(app.alert3.TriggerPhase.valueOf(e.getKey().name()), e.getValue());
        }
        return copy;
    }

    private static List toHistoryItems(List<ch.welvemex.mobile.domain.HistoryItem> items) {
        // A null list gives an empty list; each item is converted, self-triggered details
        // included.
        List list = new ArrayList<>();
        if (items != null) {
            for (ch.welvemex.mobile.domain.HistoryItem item : items) {
                list.add(toHistoryItem(item));
            }
        }
        return list;
    }

    private static BeaconData toBeaconData(ch.welvemex.mobile.controller.localisation.Beacon beacon) {
        // A null beacon gives null; otherwise its fields are copied into a new BeaconData.
        return beacon != null ? LiveLocationCollector.copy(beacon, (BeaconData) BeaconData.EMPTY_CREATOR.create()) : null;
    }

    /**
     * The controller's own beacon for the device a service beacon reading stands for (same
     * identifier): among the registered buttons, the loss-detection beacon and the last scan.
     */
    private ch.welvemex.mobile.controller.localisation.Beacon toBeacon(BeaconData data) {
        if (data == null) {
            return null;
        }
        // The search order is: registered buttons, then the loss-detection beacon, then the
        // beacons of the last beacon location. The first beacon with an equal identifier wins, so
        // a device that is both registered and visible resolves to its registered entry.
        List<ch.welvemex.mobile.controller.localisation.Beacon> known = new ArrayList<>();
        if (controller.getRegisteredButtons() != null) {
            known.addAll(controller.getRegisteredButtons());
        }
        if (controller.getRegisteredLossDetection() != null) {
            known.add(controller.getRegisteredLossDetection());
        }
        ch.welvemex.mobile.controller.localisation.BeaconLocation last = controller.getLastBeaconLocation();
        if (last != null && last.getVisibleBeacons() != null) {
            known.addAll(last.getVisibleBeacons());
        }
        for (ch.welvemex.mobile.controller.localisation.Beacon beacon : known) {
            if (beacon.getIdentifier() != null && beacon.getIdentifier().equals(data.getIdentifierString())) {
                return beacon;
            }
        }
        // Null when no known beacon has that identifier, for example a device seen only by the
        // screens.
        return null;
    }

    /** The controller's own button for the device a service button stands for (same address). */
    private BtLeButton toBtLeButton(Beacon button) {
        if (button == null) {
            return null;
        }
        // Visible buttons come before the registered alert button, and the first equal device
        // address wins.
        List<BtLeButton> known = new ArrayList<>();
        if (controller.getLastVisibleButtons() != null) {
            known.addAll(controller.getLastVisibleButtons());
        }
        if (controller.getRegisteredBtAlertButton() != null) {
            known.add(controller.getRegisteredBtAlertButton());
        }
        for (BtLeButton candidate : known) {
            if (candidate.getDeviceAddress() != null && candidate.getDeviceAddress().equals(button.getAddress())) {
                return candidate;
            }
        }
        return null;
    }

    /** A switch of the service as the controller's not-connected notification enabler. */
    private static NotConnectedNotificationEnabler toEnabler(final Switchable switchable) {
        // The enabler's three calls map onto the switch: a change of the notification flag sets
        // it, suppression reads isOn, and close monitoring reads isReady.
        return new NotConnectedNotificationEnabler() {
            @Override
            public void connectionNotificationChanged(boolean enabled) {
                switchable.setOn(enabled);
            }

            @Override
            public boolean isNoConnectionNotificationSuppressed() {
                return switchable.isOn();
            }

            @Override
            public boolean connectionMustBeCloselyMonitored() {
                return switchable.isReady();
            }
        };
    }

    /** The controller signals the end of the scans on the event; the service's latch is told too. */
    private static ManualResetEvent toResetEvent(final ValueLatch latch) {
        if (latch == null) {
            return null;
        }
        // The event starts signalled when the latch is already ready. Each override updates the
        // event first and then mirrors the change on the latch.
        return new ManualResetEvent(latch.isReady()) {
            @Override
            public void set(Object result) {
                super.set(result);
                latch.setValue(result);
            }

            @Override
            public void set() {
                super.set();
                latch.signal();
            }

            @Override
            public void reset() {
                super.reset();
                latch.reset();
            }
        };
    }

    /** The controller's route that a service route item stands for (same id), from its route state. */
    private ch.welvemex.mobile.domain.Route toRoute(AlertItem item) {
        if (item == null) {
            return null;
        }
        // Only two controller states offer routes: the list of available routes, or the single
        // route in use. In every other state the result is null.
        RoutesUIState state = controller.getRoutesState();
        List<ch.welvemex.mobile.domain.Route> routes = new ArrayList<>();
        if (state instanceof ch.welvemex.mobile.controller.routeControl.AvailableRoutesState
                && ((ch.welvemex.mobile.controller.routeControl.AvailableRoutesState) state).getRoutes() != null) {
            routes.addAll(((ch.welvemex.mobile.controller.routeControl.AvailableRoutesState) state).getRoutes());
        } else if (state instanceof ch.welvemex.mobile.controller.routeControl.RouteUsingUIState) {
            routes.add(((ch.welvemex.mobile.controller.routeControl.RouteUsingUIState) state).getRoute());
        }
        for (ch.welvemex.mobile.domain.Route route : routes) {
            // Ids are compared with ==. The first matching route is returned, and null routes are
            // skipped.
            if (route != null && route.getId() == item.getId()) {
                return route;
            }
        }
        return null;
    }

    /** The controller's current checkpoint, when it is the one a service trigger info stands for (same id). */
    private ch.welvemex.mobile.domain.RouteCheckpoint toRouteCheckpoint(TriggerInfo info) {
        RoutesUIState state = controller.getRoutesState();
        // Matches only while the controller waits for the next checkpoint. For example, a current
        // checkpoint id of 7 matches a trigger info whose count is 7, while a count of 6 gives
        // null.
        if (info != null && state instanceof ch.welvemex.mobile.controller.routeControl.NextCheckpointState
                && ((ch.welvemex.mobile.controller.routeControl.NextCheckpointState) state).getCheckpointId() == info.getCount()) {
            return ((ch.welvemex.mobile.controller.routeControl.NextCheckpointState) state).getCheckpoint();
        }
        return null;
    }

    /** The controller's macros as the screens' trigger handlers (id, title, a copy of the configuration the screen updates itself). */
    private static List toTriggerHandlers(List<ch.welvemex.mobile.domain.Macro> macros) {
        List handlers = new ArrayList<>();
        if (macros != null) {
            for (ch.welvemex.mobile.domain.Macro macro : macros) {
                // The configuration map is copied, so changes the screen makes do not reach the
                // controller's macro.
                handlers.add(new TriggerHandler(macro.getId(), macro.getTitle(), new HashMap<>(macro.getConfigData())));
            }
        }
        return handlers;
    }

    /**
     * The controller's route reports as the report screen's items: a checkpoint reached, or a text
     * with its photo, whose upload state and progress follow the controller's report.
     */
    private static List toScreenReports(List<ch.welvemex.mobile.controller.routeControl.RouteReport> reports) {
        List result = new ArrayList<>();
        // A null list gives an empty list.
        if (reports == null) {
            return result;
        }
        for (ch.welvemex.mobile.controller.routeControl.RouteReport source : reports) {
            // A checkpoint header becomes a report that carries only the checkpoint name and gets
            // no upload listener.
            if (source.isCheckpointHeader()) {
                result.add(new RouteReport(source.getRouteCheckpointName()));
                continue;
            }
            final RouteReport report = new RouteReport(source.getGuidString(), source.getMessageString());
            // The upload state is copied by name when known. From then on, the listener registered
            // below moves the report's state and progress with the controller's upload.
            if (source.getUploadState() != null) {
                report.setState(app.diagnostics.TaskState.valueOf(source.getUploadState().name()));
            }
            // A new listener is registered on the controller's report each time the reports are
            // converted.
            source.registerUploadListener(new ch.welvemex.mobile.common.IProgress() {
                @Override
                public void setProgress(int progress) {
                    report.updateProgress(progress);
                }

                @Override
                public void setFinished() {
                    report.setState(app.diagnostics.TaskState.FINISHED);
                }

                @Override
                public void start() {
                    report.setState(app.diagnostics.TaskState.STARTED);
                }

                @Override
                public void failed(String errMsg) {
                    report.setState(app.diagnostics.TaskState.FAILED);
                }
            });
            result.add(report);
        }
        return result;
    }

    /** The controller's active groups as the screens' key/value pairs (id, name). */
    private static ArrayList toKeyValues(List<ch.welvemex.mobile.domain.ActiveGroup> groups) {
        ArrayList values = new ArrayList<>();
        if (groups != null) {
            for (ch.welvemex.mobile.domain.ActiveGroup group : groups) {
                // The group's id and name fields are read directly.
                values.add(new app.alert3.KeyValue(group.id, group.name));
            }
        }
        return values;
    }

    private static AlertItem toAlertItem(ch.welvemex.mobile.domain.Route route) {
        // The additional start type is converted by name when present; a missing one stays null.
        return new AlertItem(route.getId(), route.getDescription(), route.isStartFromList(), route.getPin(),
                route.getAdditionalStartType() != null ? app.alert3.TriggerKind.valueOf(route.getAdditionalStartType().name()) : null,
                route.getAdditionalStartValue());
    }

    private static TriggerInfo toTriggerInfo(AlertItem owner, ch.welvemex.mobile.domain.RouteCheckpoint checkpoint) {
        // The time to the next checkpoint is passed in whole minutes by integer division: 150
        // seconds gives 2, and 59 seconds gives 0.
        return new TriggerInfo(owner, checkpoint.getId(), checkpoint.getDescription(),
                checkpoint.getTotalSecondsToNextCheckpoint() / 60, checkpoint.getTimeToExtend(),
                checkpoint.getCheckpointType() != null ? app.alert3.TriggerKind.valueOf(checkpoint.getCheckpointType().name()) : null,
                checkpoint.getCheckpointValue(),
                checkpoint.getAdditionalCheckpointType() != null ? app.alert3.TriggerKind.valueOf(checkpoint.getAdditionalCheckpointType().name()) : null,
                checkpoint.getAdditionalCheckpointValue(), checkpoint.isConnectionLossAllowed(), checkpoint.getPreWarnTime());
    }

    /**
     * The controller's route state in the form the route screens and the route notifier read
     * (app.route2 states). Each controller state is converted once, so the timers of the converted
     * state keep the time it was first seen.
     */
    private synchronized RoutesUIState toScreenRouteState(RoutesUIState state) {
        // A null state gives null and leaves the cache untouched. The same state object as last
        // time returns the earlier result, so a controller that hands back one object keeps one
        // converted object.
        if (state == null || state == lastRouteState) {
            return state == null ? null : lastScreenRouteState;
        }
        RoutesUIState result = state;
        // Each known controller state maps to one route-screen state. An unknown state type is
        // returned unchanged, and it is cached like any other.
        if (state instanceof ch.welvemex.mobile.controller.routeControl.AvailableRoutesState) {
            List routes = new ArrayList<>();
            List<ch.welvemex.mobile.domain.Route> available = ((ch.welvemex.mobile.controller.routeControl.AvailableRoutesState) state).getRoutes();
            if (available != null) {
                for (ch.welvemex.mobile.domain.Route route : available) {
                    routes.add(toAlertItem(route));
                }
            }
            result = new app.route2.ReadyState(routes);
        } else if (state instanceof ch.welvemex.mobile.controller.routeControl.StartingRouteState) {
            ch.welvemex.mobile.controller.routeControl.StartingRouteState starting = (ch.welvemex.mobile.controller.routeControl.StartingRouteState) state;
            result = new app.route2.StartingState(toAlertItem(starting.getRoute()), starting.isWaitingForValviro());
        } else if (state instanceof ch.welvemex.mobile.controller.routeControl.NextCheckpointState) {
            ch.welvemex.mobile.controller.routeControl.NextCheckpointState next = (ch.welvemex.mobile.controller.routeControl.NextCheckpointState) state;
            result = new app.route2.CheckpointState(toTriggerInfo(toAlertItem(next.getRoute()), next.getCheckpoint()), next.isRequireUserConfirmation());
        } else if (state instanceof ch.welvemex.mobile.controller.routeControl.CheckpointMissedState) {
            ch.welvemex.mobile.controller.routeControl.CheckpointMissedState missed = (ch.welvemex.mobile.controller.routeControl.CheckpointMissedState) state;
            AlertItem route = toAlertItem(missed.getRoute());
            // The missed checkpoint is described only by its text; the other trigger info values
            // are zero, empty or null.
            result = new app.route2.CheckpointMissedState(route, new TriggerInfo(route, 0, missed.getCheckpointDescription(), 0, 0, null, "", null, "", false, 0),
                    missed.getLocalisationToneTimeLeft());
        } else if (state instanceof ch.welvemex.mobile.controller.routeControl.RouteFinishedState) {
            result = new app.route2.StoppedState(toAlertItem(((ch.welvemex.mobile.controller.routeControl.RouteFinishedState) state).getRoute()));
        } else if (state instanceof ch.welvemex.mobile.controller.routeControl.StoppingRouteState) {
            result = new app.route2.StoppingState(toAlertItem(((ch.welvemex.mobile.controller.routeControl.StoppingRouteState) state).getRoute()));
        }
        // The cache is updated only after a conversion succeeds, and the method is synchronized so
        // readers never see the two fields out of step.
        lastRouteState = state;
        lastScreenRouteState = result;
        return result;
    }

    /** The controller's route report that a service report stands for (same GUID). */
    private ch.welvemex.mobile.controller.routeControl.RouteReport toRouteReport(RouteReport report) {
        // Null when either side is missing. Otherwise the first controller report with an equal
        // GUID string is returned.
        if (report == null || controller.getReportList() == null) {
            return null;
        }
        for (ch.welvemex.mobile.controller.routeControl.RouteReport candidate : controller.getReportList()) {
            if (candidate.getGuidString() != null && candidate.getGuidString().equals(report.getGuid())) {
                return candidate;
            }
        }
        return null;
    }

    /** The controller's alarm report in the service's form: each reaction becomes an entry under the reacting name. */
    private static AlarmReport toAlarmReport(ch.welvemex.mobile.domain.AlarmReport report) {
        if (report == null) {
            return null;
        }
        List entries = new ArrayList<>();
        // Each reaction becomes an entry under the reacting name, with the reaction converted by
        // name, an empty text and 0 for the last value.
        for (ch.welvemex.mobile.domain.AlarmReport.AlarmReaction reaction : report.getReactions()) {
            entries.add(new AlarmReport.ReportEntry(reaction.getName(),
                    reaction.getReaction() != null ? AlertReaction2.valueOf(reaction.getReaction().name()) : null, "", 0));
        }
        return new AlarmReport(report.getServerGUID(), report.getAcceptedCount(), report.getRejectedCount(),
                report.getTimeoutCount(), report.getPendingCount(), entries);
    }

    private static AlertResult toAlertResult(RouteActionResult result) {
        // The result code is converted by name, and the message passes unchanged.
        return result != null ? new AlertResult(AlertResult.ResultCode.valueOf(result.getResult().name()), result.getMessage()) : null;
    }

    private static TriggerableAlertAttachment toTriggerableAlertAttachment(Attachment attachment) {
        // The attachment's file, GUID, type and name are passed in the constructor's order.
        return attachment != null ? new TriggerableAlertAttachment(attachment.getFile(), attachment.getGuid(), attachment.getType(), attachment.getName()) : null;
    }

    private static LocalizationRequest toLocalizationRequest(PositionReading reading) {
        if (reading == null) {
            return null;
        }
        // The map position is copied only when the reading has one.
        LocalizationRequest request = new LocalizationRequest(reading.getRaw(), reading.getLabel(), reading.getKind());
        if (reading.getMapPosition() != null) {
            request.setLocationResponse(reading.getMapPosition());
        }
        return request;
    }

    private static PositionReading toPositionReading(LocalizationRequest request) {
        if (request == null) {
            return null;
        }
        // The map position is copied only when the request has one.
        PositionReading reading = new PositionReading(request.getLocation(), request.getDescription(), request.getLocationNum());
        if (request.getMapPosition() != null) {
            reading.setMapPosition(request.getMapPosition());
        }
        return reading;
    }

    /** A controller location as the service's location class, or null when it is of another kind. */
    private static <T> T locationAs(Class<T> type, ILocationCollector.ILocation location) {
        // If the conversion gives null or another class, isInstance is false and null is returned.
        // This lets one helper serve every location kind.
        LocationCollector.Location2 converted = LiveLocationCollector.toLocation2(location);
        return type.isInstance(converted) ? type.cast(converted) : null;
    }

    private static ITriggerStateListener toTriggerStateListener(final EventListener listener) {
        if (listener == null) {
            return null;
        }
        // Each controller trigger state reaches the screen listener as the phase of the same name;
        // null stays null.
        return new ITriggerStateListener() {
            @Override
            public void onTriggerStateChanged(TriggerState state) {
                listener.onEvent(state != null ? app.alert3.TriggerPhase.valueOf(state.name()) : null);
            }
        };
    }

    /** The controller reports back through resolved() / notResolvable(): retried or cleared. */
    private static ch.welvemex.mobile.controller.ResolvableError toResolvableError(final ResolvableError error) {
        if (error == null) {
            return null;
        }
        // When the controller cannot resolve the error, the screen clears its state; when it
        // resolves the error, the screen retries.
        return new ch.welvemex.mobile.controller.ResolvableError(error.getId(), error.getMessage()) {
            @Override
            public void notResolvable() {
                error.clearState();
            }

            @Override
            public void resolved() {
                error.retry();
            }
        };
    }

    /** The screens' form of a controller error: retry() resolves it, clearState() gives it up. */
    private static ResolvableError toScreenError(final ch.welvemex.mobile.controller.ResolvableError error) {
        // The reverse of toResolvableError: the screen's retry reports the error resolved, and
        // clearState reports it not resolvable.
        return new ResolvableError(error.getErrorID(), error.getMessage()) {
            @Override
            public void retry() {
                error.resolved();
            }

            @Override
            public void clearState() {
                error.notResolvable();
            }
        };
    }

    /** The controller's self-triggered alert that a service trigger event stands for (same GUID). */
    private SelfTriggeredAlert toSelfTriggeredAlert(TriggerEvent event) {
        // Only the controller's last self-triggered alert is considered. An event with an older
        // GUID, or a last alert without a GUID, gives null.
        SelfTriggeredAlert last = controller.getLastSelfTriggeredAlert();
        return event != null && last != null && last.getGuid() != null && last.getGuid().equals(event.getGuid()) ? last : null;
    }

    /**
     * The controller's statistics reporter as the service's network listener: each network event
     * goes to the report of the same shape (the events AlertApplication forwards from the handover
     * monitor, and the error, send-result and connection-way reports).
     */
    private static NetworkListener toNetworkListener(final IStatisticsReporter reporter) {
        if (reporter == null) {
            return null;
        }
        return new NetworkListener() {
            @Override
            public void onProactiveHandoverStats(app.diagnostics.NetworkType type, int first, int second, int third, int fourth, String text, String detail, Map extras) {
                reporter.reportProactiveHandoverStats(toNetworkType(type), first, second, third, fourth, text, detail, extras);
            }

            @Override
            public void onCellDbm(int status) {
                reporter.reportWifiDbm(status);
            }

            @Override
            public void onWifiDbm(int code) {
                reporter.reportCellDbm(code);
            }

            @Override
            public void onCellStatus(long time, String text, int first, int second, String detail, String extra, List items) {
                // Each item is cast to the listener's network info and rebuilt as a visible cell
                // with name, type, address and priority. A null list sends an empty cell list.
                List<IStatisticsReporter.VisibleCell> cells = new ArrayList<>();
                if (items != null) {
                    for (Object item : items) {
                        NetworkListener.NetworkInfo2 cell = (NetworkListener.NetworkInfo2) item;
                        cells.add(new IStatisticsReporter.VisibleCell(cell.getName(), cell.getType(), cell.getAddress(), cell.getPriority()));
                    }
                }
                reporter.reportCellStatus(time, text, first, second, detail, extra, cells);
            }

            @Override
            public void onNetworkCapabilities(app.diagnostics.NetworkType type, int first, int second) {
                reporter.reportNetworkCapabilities(toNetworkType(type), first, second);
            }

            @Override
            public void onSignalQualityChanged(app.diagnostics.NetworkType type, NetworkListener.SignalQuality quality) {
                // The signal quality becomes the availability of the same name; null stays null.
                reporter.onNetworkChanged(toNetworkType(type), quality != null ? IStatisticsReporter.Availability.valueOf(quality.name()) : null);
            }

            @Override
            public void onWifiStats(String text, String detail, int first, int second, List items) {
                reporter.reportWifiStats(text, detail, first, second, items);
            }

            @Override
            public void onConnectionAttemptFailedTimeout() {
                reporter.reportConnectionAttempt();
            }

            @Override
            public void onAuthenticationError() {
                reporter.reportConnectionAttemptFailed();
            }

            @Override
            public void onCallStateIdle() {
                reporter.reportConnectionAttemptFailedTimeout();
            }

            @Override
            public void onException(Exception exception) {
                reporter.reportReceivingError(exception);
            }

            @Override
            public void onHandoverAttemptFailed() {
                reporter.reportAuthenticationError();
            }

            @Override
            public void onConnectionAttempt() {
                reporter.reportCallStateIdle();
            }

            @Override
            public void onConnectionAttemptFailed() {
                reporter.reportCallStateBusy();
            }

            @Override
            public void onDisconnect(String message) {
                reporter.reportConnectionAttemptsTcpOk(message);
            }

            @Override
            public void onSendError(int code, String message) {
                reporter.reportSendError(code, message);
            }

            @Override
            public void onAckTimeout() {
                reporter.reportAuthenticationTimeout();
            }

            @Override
            public void onConnectionAttemptTcpOk(String message) {
                reporter.reportDisconnect(message);
            }

            @Override
            public void onAuthenticationTimeout() {
                reporter.reportHandoverAttemptFailed();
            }

            @Override
            public void onConnectionWay(app.diagnostics.NetworkType type, boolean available) {
                reporter.reportConnectionWay(toNetworkType(type), available);
            }

            @Override
            public void onCallStateBusy() {
                reporter.reportHeartbeatTimeoutDetected();
            }
        };
    }

    /** The controller's macro that a service trigger handler stands for (same id). */
    private ch.welvemex.mobile.domain.Macro toMacro(TriggerHandler handler) {
        if (handler == null || controller.getRunnableMacros() == null) {
            return null;
        }
        for (ch.welvemex.mobile.domain.Macro macro : controller.getRunnableMacros()) {
            if (macro.getId() != null && macro.getId().equals(handler.getSourceName())) {
                return macro;
            }
        }
        // A predefined macro the server does not list (e.g. __LOGGED_IN_USERS__) runs under its own id.
        return new ch.welvemex.mobile.domain.Macro(handler.getSourceName(), handler.getSourceLabel(), handler.getTriggers());
    }

    private static AlertContext toAlertContext(ch.welvemex.mobile.domain.MacroResult result) {
        if (result == null) {
            return null;
        }
        return new AlertContext(result.wasSuccessful(), result.getUserMessage(), result.getAdditionalData(),
                new app.beacon2.LocationCollectors(toGpsLocation(result.getGpsLocation()),
                        locationAs(WifiScanResult.class, result.getWifiLocation()),
                        locationAs(BeaconLocation.class, result.getBeaconLocation()),
                        locationAs(ManualLocation.class, result.getManualLocation()),
                        locationAs(NfcLocation.class, result.getNFCLocation()),
                        locationAs(QrCodeLocation.class, result.getQRCodeLocation()),
                        null));
    }

    private static app.beacon2.GpsLocation toGpsLocation(GpsLocation gps) {
        if (gps == null) {
            return null;
        }
        // The fields are copied one by one into the service's GPS type.
        app.beacon2.GpsLocation result = new app.beacon2.GpsLocation();
        result.setLongitude(gps.getLongitude());
        result.setLatitude(gps.getLatitude());
        result.setAccuracy(gps.getAccuracy());
        result.setTimestamp(gps.getTimestamp());
        result.setSource(gps.getSource());
        result.setProvider(gps.getProvider());
        return result;
    }

    private static ch.welvemex.mobile.common.NetworkType toNetworkType(app.diagnostics.NetworkType type) {
        return type != null ? ch.welvemex.mobile.common.NetworkType.valueOf(type.name()) : null;
    }

    /**
     * The controller's connection debug sample as the screens' ConnectivityEvent: cell values as
     * the network (ssid = cell id, bssid = carrier, network = network type, rssi = strength,
     * channel number = level, cells = visible cells), wifi values as the cell info (label = SSID,
     * subtitle = BSSID, then RSSI and frequency, scan list = visible access points), the RTT as
     * the sequence, the current address as the device id, the disconnect reason as the source.
     */
    static ConnectivityEvent toConnectivityEvent(DebugConnectionData d) {
        ConnectivityEvent e = new ConnectivityEvent();
        // A missing event type becomes UNKNOWN instead of null, and the call flag goes to
        // setEnabled.
        e.setType(d.getEventType() != null ? ConnectivityEvent.EventType.valueOf(d.getEventType().name()) : ConnectivityEvent.EventType.UNKNOWN);
        e.setTimestamp(d.getTimestamp(), d.getRttMs());
        e.setEnabled(d.isCallActive());
        e.setTarget(d.getConnectionWay() != null ? NetworkType.valueOf(d.getConnectionWay().name()) : null);
        e.setPrimaryCell(d.getCellAvailability() != null ? NetworkListener.SignalQuality.valueOf(d.getCellAvailability().name()) : null);
        e.setSecondaryCell(d.getWifiAvailability() != null ? NetworkListener.SignalQuality.valueOf(d.getWifiAvailability().name()) : null);
        List<NetworkListener.NetworkInfo2> cells = new ArrayList<>();
        if (d.getCellVisibleCells() != null) {
            // Visible cells become network infos with id, carrier, network type and strength, in
            // that order.
            for (IStatisticsReporter.VisibleCell c : d.getCellVisibleCells()) {
                cells.add(new NetworkListener.NetworkInfo2(c.getCellId(), c.getCellCarrier(), c.getCellNetworkType(), c.getCellStrength()));
            }
        }
        e.setNetworkInfo(d.getCellTimestamp(), d.getCellId(), d.getCellCarrier(), d.getCellNetworkType(), d.getCellStrength(), d.getCellLevel(), cells);
        List<ConnectivityEvent.NetworkInfo2> aps = new ArrayList<>();
        if (d.getVisibleWifiAps() != null) {
            // Each visible access point is copied with its frequencies, and its channel width is
            // converted through toChannelWidth.
            for (DebugConnectionData.VisibleWifiAp ap : d.getVisibleWifiAps()) {
                aps.add(new ConnectivityEvent.NetworkInfo2(ap.getWifiBssid(), ap.getWifiSsid(), ap.getWifiFrequency(), ap.getWifiRssi(),
                        ap.getWifiCenterFrequency1(), ap.getWifiCenterFrequency2(), toChannelWidth(ap.getWifiChannelWidth())));
            }
        }
        // The two zeros fill places this sample has no values for.
        e.setCellInfo(d.getWifiTimestamp(), d.getWifiSsid(), d.getWifiBssid(), d.getWifiRssi(), d.getWifiFrequency(), 0, 0,
                toChannelWidth(d.getWifiChannelWidth()), aps);
        e.setLocation(d.getTimestamp(), d.getGpsLatitude(), d.getGpsLongitude(), d.getGpsAccuracy(), d.getGpsSource());
        List<ConnectivityEvent.HandoverStats> beacons = new ArrayList<>();
        if (d.getVisibleBeacons() != null) {
            for (DebugConnectionData.VisibleBeacon b : d.getVisibleBeacons()) {
                beacons.add(new ConnectivityEvent.HandoverStats(b.getBeaconTimestamp(), b.getBeaconId(), b.getBeaconBatteryLevel(), b.getBeaconRssi(), b.getBeaconType()));
            }
        }
        e.setPendingInfo(d.getTimestamp(), beacons);
        DebugConnectionData.ProactiveHandoverStats h = d.getProactiveHandoverStats();
        // Handover details are set only when the sample has them, and the expression values are
        // copied into a new map.
        if (h != null) {
            e.setDetails(h.getNetworkType() != null ? NetworkType.valueOf(h.getNetworkType().name()) : null, h.getCellDbm(), h.getWifiDbm(),
                    h.getHandoverToCellCounter(), h.getHandoverToWifiCounter(), h.getCellExpr(), h.getWifiExpr(), new HashMap<>(h.getExprValues()));
        }
        e.setDeviceId(d.getCurrentUri());
        e.setSourceInfo(d.getTimestamp(), d.getDisconnectReason());
        e.setStatusText(d.getLastReceivingError());
        return e;
    }

    private static ConnectivityEvent.ChannelWidth toChannelWidth(DebugConnectionData.WifiChannelWidth width) {
        // A missing width becomes the unknown width constant instead of null.
        return width != null ? ConnectivityEvent.ChannelWidth.valueOf(width.name()) : ConnectivityEvent.ChannelWidth.CHANNEL_WIDTH_UNKNOWN;
    }

    private static LocationUpdateReason toLocationUpdateReason(TriggerReason reason) {
        // Each of these name-based conversions maps null to null and throws
        // IllegalArgumentException for a name the target enum lacks.
        return reason != null ? LocationUpdateReason.valueOf(reason.name()) : null;
    }

    private static ILocationCollector.LocationType toLocationType(LocationCollector.LocationType type) {
        return type != null ? ILocationCollector.LocationType.valueOf(type.name()) : null;
    }

    private static ConnectionState toConnectionState(ConnectionStatus status) {
        return status != null ? ConnectionState.valueOf(status.name()) : null;
    }

    private static TriggerResponse toTriggerResponse(OperationResult result) {
        return result != null ? TriggerResponse.valueOf(result.name()) : null;
    }

    private static OperationResult toOperationResult(TriggerResponse response) {
        return response != null ? OperationResult.valueOf(response.name()) : null;
    }

    /**
     * A client bound in the same process gets the service itself through getService, typed as
     * DeviceCallbacks.
     */
    public class LocalBinder extends Binder {
        public DeviceCallbacks getService() {
            return NovaAlertService.this;
        }
    }

    /**
     * A plain value object that the subclass fills in buildNotification and reads back in
     * updateNotification.
     */
    public static class ServiceStatus {
        public int priority;
        public int count;
        public String label;
        public int flags;
    }

    @Override
    public boolean isBeaconScanRequired() {
        // Reports the controller's flag that overrides the Bluetooth location scan.
        return controller.getOverrideBluetoothLocationScan();
    }

    @Override
    public void sendDeviceErrorToServerForErrorProtocol(String message) {
        controller.sendDeviceErrorToServerForErrorProtocol(message);
    }

    @Override
    public void onLocationChanged() {
        controller.onLocationChanged();
    }

    @Override
    public void performTagAction(String tag, LocationCollector.Location2 location, String value) {
        // The location is converted for the controller and sent down the same hook the
        // controller's performTagActions uses.
        onLocationCommand(tag, LiveLocationCollector.toILocation(location), value);
    }

    @Override
    public void startListening() {
        // The Localino collector is not handed to the controller (createLocationCollectors).
        log.debug("Localino: listening needs no controller");
    }

    @Override
    public void sendAttachmentUploadNotSupported() {
        controller.sendAttachmentUploadNotSupported();
    }

    @Override
    public void setShortcutVoiceRecordActive(boolean active) {
        controller.setShortcutVoiceRecordActive(active);
    }
}
