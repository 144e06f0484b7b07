package ch.welvemex.novaalert.background;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Pair;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import alarm.NovaAlertService;
import app.beacon2.Beacon;
import bluetooth.alert.BluetoothAlertButtonManager;
import bluetooth.alert.DeviceController;
import app.selrera.FlicButtonListener;
import app.wear.WatchAlertHandler;
import app.selrera.FlicButtonManager;
import connection.DiscoveryState;
import ch.welvemex.androidbase.util.IAlertResultCallback;
import connection.AlarmKind;
import app.alert.AlertApplication;
import app.alert.NotificationConfig;
import app.floater.PttService;
import app.alert2.AlertComponents;
import app.alert3.Alert;
import app.alert3.AlertReaction2;
import app.alert3.AlertNotice;
import app.alert3.AlertTriggering;
import ch.welvemex.mobile.domain.ChatChannel;
import app.alert3.ServerStatus;
import app.beacon2.LocationCollector;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ReportType;
import app.diagnostics.Timing2;
import app.diagnostics.ValueHolder;
import ch.welvemex.androidbase.controller.AbstractValviroController;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.LogFileType;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.ServerDegradation;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.controller.IPTTPlaybackEngine;
import ch.welvemex.mobile.controller.IPlaybackEngineProgress;
import ch.welvemex.mobile.controller.IPttCallListener;
import ch.welvemex.mobile.controller.IPttServiceListener;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import app.alert2.FileLogger;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.controller.AlertNotificationController;
import ch.welvemex.novaalert.controller.SmsController;
import connection.AlertType;
import connection.ChainedException;
import connection.ConnectionState;
import connection.DeviceListener;
import connection.LocalizationConfig;
import connection.OperationResult;
import ch.welvemex.mobile.controller.TriggerResponse;
import ch.welvemex.mobile.com.AttachmentTransfer;
import connection.FileTransferManager;
import app.diagnostics.NetworkType;
import connection.SocketProviderHolder;
import net.io.SocketConnection;

/**
 * The app's background service. It runs in the foreground with a status notification that shows
 * the connection state, shows incoming alerts and notices as notifications and forwards the rest
 * to the controller that NovaAlertService builds.
 */
public class UIBackgroundService extends NovaAlertService {

    private static final Logger2 log = LoggerFactory2.getLogger(UIBackgroundService.class);

    /**
     * Notification id of the foreground status notification.
     */
    private static final int SERVICE_NOTIFICATION_ID = 1;

    /**
     * True while the pull cord is plugged into the headset jack.
     */
    private static volatile boolean cordConnected = false;

    private volatile boolean foreground;
    private volatile boolean startupComplete;
    private volatile boolean registering;
    private volatile boolean alarmEnabled = true;
    private volatile boolean backgroundMode;
    private volatile boolean confirmationRequired;
    private int retryCount;
    private String pushToken;
    private AbstractValviroController valviroController;
    private List talkingUsers = new ArrayList();
    private ChatChannel pttChannel;
    private final Map<String, Dialog> dialogs = new HashMap<>();
    private BluetoothAlertButtonManager btAlertButtonManager;
    /** The link to a paired watch: alerts and connection state to it, its answers and emergency alerts back. */
    private WatchAlertHandler watchAlertHandler;
    /**
     * Push-to-talk: the current voice channel, talking on it over the push-to-talk connection,
     * playing the others' voice messages live, and its floating overlay.
     */
    private PttService pttService;
    /** The bridge to the SMS add-on: the SMS fallback of an alert that can't reach the server, the add-on's config requests. */
    private SmsController smsController;

    private final BroadcastReceiver cordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // state is 1 while something is plugged into the headset jack
            cordConnected = intent.getIntExtra("state", 0) == 1;
            log.debug("Cord " + (cordConnected ? "plugged in" : "unplugged"));
            refreshViews();
        }
    };
    private boolean cordReceiverRegistered;
    /** Managed configuration (server, user, password, certificates) changed by the device's admin. */
    private final RestrictionsReceiver restrictionsReceiver = new RestrictionsReceiver();

    public UIBackgroundService() {
        super();
    }

    public static boolean isCordConnected() {
        return cordConnected;
    }

    /** The device's pull cord (AscomPullCordReceiver) counts as the cord, as the headset jack does. */
    @Override
    public void setPullCordAttached(boolean attached) {
        cordConnected = attached;
        log.debug("Pull cord " + (attached ? "attached" : "detached"));
        refreshViews();
    }

    /**
     * A press of the hardware SOS button (EcomButtonReceiver, the SOS button add-on): the panic
     * button alert, from the hardware SOS button.
     */
    public void onSOSButtonIntentReceived(Intent intent) {
        log.info("SOS button pressed (" + intent.getAction() + "): trigger panic button alert");
        scheduleAlarm(AlertType.PANIC_BUTTON, AlarmKind.SOS_BUTTON_HARDWARE, 0L, 0L, null);
    }

    // *** Lifecycle ***

    @Override
    public void onCreate() {
        super.onCreate();
        // Clicks of the paired Flic button (filtered by its trigger mode) trigger the panic alert.
        FlicButtonManager.getInstance().setTriggerMode(appConfig.getAppSettings());
        FlicButtonManager.getInstance().setListener(flicButtonEvents);
        watchAlertHandler = new WatchAlertHandler(this, appConfig.getAppSettings(), this, appConfig.getMessages());
        pttService = new PttService(new FileTransferManager(new AttachmentTransfer(pushToTalkConnections())), this, this, appConfig.getAppSettings());
        // Follows the chat channels (a voice channel selected before the channels came is taken up then).
        addListener(pttService);
        // An SMS the add-on forwards raises the local SMS alert (the controller's showSmsAlert(sms, sender)).
        smsController = new SmsController(this, (sender, content) -> updateSetting(content, sender));
    }

    /**
     * The push-to-talk connection: a new socket to the address of the main connection
     * (host:port[:...]) for each connect of the shared connection.
     */
    private AttachmentTransfer.ConnectionProvider pushToTalkConnections() {
        return new AttachmentTransfer.ConnectionProvider() {
            @Override
            public SocketConnection createConnection() throws AttachmentTransfer.ConnectionException, java.io.IOException {
                ch.welvemex.mobile.common.ConnectionInformation current = controller.getConnectionInformation();
                if (current == null || current.getUri() == null) {
                    throw new AttachmentTransfer.ConnectionException("Not connected");
                }
                String[] parts = current.getUri().split(":");
                return SocketProviderHolder.connect(parts[0], Integer.parseInt(parts[1]), NetworkType.Any, current.getUri());
            }

            @Override
            public boolean supportsType(byte typeCode) {
                return controller.isAttachmentPreambleSupported(typeCode);
            }
        };
    }

    private final FlicButtonListener flicButtonEvents = new FlicButtonListener() {
        @Override
        public void onButtonClick(boolean queued) {
            if (FlicButtonManager.getInstance().isEnabled()) {
                log.info("Flic button clicked: trigger panic button alert");
                scheduleAlarm(AlertType.PANIC_BUTTON, AlarmKind.PANIC_BUTTON_HARDWARE, 0L, 0L, null);
            }
        }

        @Override
        public void onBattery(int percent, float voltage) {
            log.debug("Flic button battery " + percent + "%");
        }

        @Override
        public void onStateChanged(FlicButtonManager manager) {
            updateRegisteredBtAlertButtonConnectionState(manager.isReady());
            controller.flic2ButtonChanged();
        }

        @Override
        public void onStatus(DiscoveryState state, String message) {
            log.debug("Flic button " + state + " " + message);
        }

        @Override
        public void onUnregistered() {
            updateRegisteredBtAlertButtonConnectionState(false);
            controller.flic2ButtonChanged();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started through startForegroundService: the status notification must be shown at once.
        updateNotification(buildNotification(controller != null ? getConnectionState() : ConnectionState.CONNECTING));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (cordReceiverRegistered) {
            unregisterReceiver(cordReceiver);
            cordReceiverRegistered = false;
            unregisterReceiver(restrictionsReceiver);
        }
        for (Dialog dialog : dialogs.values()) {
            dialog.dismiss();
        }
        dialogs.clear();
        if (watchAlertHandler != null) {
            watchAlertHandler.stop();
        }
        if (pttService != null) {
            pttService.stopPtt();
        }
        if (smsController != null) {
            smsController.shutdown();
            smsController = null;
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onServiceStarted() {
        log.info("Background service started");
        startupComplete = true;
    }

    @Override
    protected void startAlertServices() {
        log.debug("Play services available");
    }

    @Override
    protected void setupNotifications() {
        updateNotification(buildNotification(ConnectionState.CONNECTING));
    }

    @Override
    protected void registerReceivers() {
        registerReceiver(cordReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // The system sends this broadcast only to receivers registered at run time.
        registerReceiver(restrictionsReceiver, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        cordReceiverRegistered = true;
    }

    // *** Status notification ***

    @Override
    protected ServiceStatus buildNotification(ConnectionState connectionState) {
        ServiceStatus status = new ServiceStatus();
        status.label = getConnectionText(connectionState);
        status.count = activeCount;
        status.priority = connectionState == ConnectionState.CONNECTED ? NotificationCompat.PRIORITY_LOW : NotificationCompat.PRIORITY_DEFAULT;
        status.flags = connectionState == ConnectionState.CONNECTED ? 1 : 0;
        return status;
    }

    private String getConnectionText(ConnectionState state) {
        if (state == null) {
            return getString(R.string.unknown);
        }
        switch (state) {
            case CONNECTED:
                return getString(R.string.connected);
            case CONNECTING:
            case AUTHENTICATING:
                return getString(R.string.connecting);
            case DISCONNECTING:
                return getString(R.string.disconnecting);
            case TIMED_OUT:
                return getString(R.string.timed_out);
            case WRONG_CREDENTIALS:
            case INVALID_PASSWORD:
            case INVALID_USER:
                return getString(R.string.wrong_credentials_error);
            case UNKNOWN:
                return getString(R.string.unknown);
            default:
                return getString(R.string.disconnected);
        }
    }

    @Override
    protected void updateNotification(ServiceStatus status) {
        StringBuilder text = new StringBuilder(status.label != null ? status.label : "");
        if (active && statusDetail != null && !statusDetail.isEmpty()) {
            text.append(" - ").append(statusDetail);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID_PREFIX)
                .setSmallIcon(R.drawable.ic_stat_nova_s)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text.toString())
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setPriority(status.priority)
                .setContentIntent(getMainPendingIntent());
        if (status.count > 0) {
            builder.setNumber(status.count);
        }
        Notification notification = builder.build();
        statusText = text.toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(SERVICE_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(SERVICE_NOTIFICATION_ID, notification);
        }
        foreground = true;
    }

    private PendingIntent getMainPendingIntent() {
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getActivity(this, 0, AlertApplication.createMainIntent(this), PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    // *** Alerts and notices ***

    private static int notificationIdOf(IncommingAlert alert) {
        String guid = alert.getServerGUID();
        return guid != null ? guid.hashCode() : alert.getUniqueID();
    }

    @Override
    public void showAlert(IncommingAlert alert) {
        log.info("Showing alert " + alert.getServerGUID());
        synchronized (ghostNotifications) {
            if (!ghostNotifications.contains(alert)) {
                ghostNotifications.add(alert);
            }
        }
        Notification notification = new NotificationCompat.Builder(this, ALERT_CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_nova_s)
                .setContentTitle(alert.getSubject())
                .setContentText(alert.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert.getMessage()))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setGroup(ALERT_GROUP)
                .setContentIntent(getMainPendingIntent())
                .build();
        notificationManagerCompat.notify(notificationIdOf(alert), notification);
        refreshViews();
    }

    @Override
    public void cancelNotification(IncommingAlert alert) {
        if (alert == null) {
            return;
        }
        synchronized (ghostNotifications) {
            ghostNotifications.remove(alert);
        }
        stopAlertSound(alert.getServerGUID());
        notificationManagerCompat.cancel(notificationIdOf(alert));
    }

    // *** Alert notifications: AlertNotificationController, its yes/no/ok/mute actions and PIN dialog ***

    /**
     * Shows the notification of each incoming alert and hears its actions; made on first use, when
     * the application is started.
     */
    private AlertNotificationController alertNotifications;

    /** Stops the sound of each alert still ringing, by server GUID. */
    private final Map<String, Runnable> alertSounds = new HashMap<>();

    private synchronized AlertNotificationController getAlertNotifications() {
        if (alertNotifications == null) {
            alertNotifications = new AlertNotificationController(this, alertListener);
        }
        return alertNotifications;
    }

    /** A new alert: its notification with the reaction actions, and its sound. */
    private void notifyNewAlert(IncommingAlert incoming) {
        Alert alert = findAlert(incoming.getServerGUID());
        if (alert == null) {
            return;
        }
        synchronized (ghostNotifications) {
            if (!ghostNotifications.contains(incoming)) {
                ghostNotifications.add(incoming);
            }
        }
        try {
            getAlertNotifications().showAlertNotification(alert, alert.isMuted(), watchAlertHandler);
        } catch (IllegalArgumentException e) {
            // An alert color that does not parse leaves showAlertNotification before it posts.
            log.error("No notification for alert " + alert.getServerGUID() + ": " + e.getMessage());
        }
        if (!alert.isMuted()) {
            startAlertSound(alert);
        }
    }

    private void startAlertSound(Alert alert) {
        NotificationConfig.ChannelConfig sound = AlertApplication.getInstance().getAlertSound(alert.getNotificationType());
        if (sound == null) {
            return;
        }
        Pair<Runnable, NotificationConfig.ChannelConfig> playing = AlertComponents.playNotification(AlertApplication.getInstance(),
                sound, (Vibrator) getSystemService(Context.VIBRATOR_SERVICE), hasOngoingCall());
        Runnable previous;
        synchronized (alertSounds) {
            previous = alertSounds.put(alert.getServerGUID(), playing.first);
        }
        if (previous != null) {
            previous.run();
        }
    }

    /** Stops the alert's sound; false when none was playing. */
    private boolean stopAlertSound(String alertGuid) {
        Runnable stop;
        synchronized (alertSounds) {
            stop = alertSounds.remove(alertGuid);
        }
        if (stop == null) {
            return false;
        }
        stop.run();
        return true;
    }

    /** Whether answering with this reaction asks for the alert's PIN first (its PIN mode). */
    private static boolean isPinRequired(Alert alert, AlertReaction2 reaction) {
        Alert.PinMode mode = alert.getPinMode();
        if (mode == null || alert.getPin() == null || alert.getPin().isEmpty()) {
            return false;
        }
        switch (reaction) {
            case ACCEPTED:
                return mode == Alert.PinMode.ALWAYS_PIN || mode == Alert.PinMode.POSITIVE_ONLY;
            case REJECTED:
                return mode == Alert.PinMode.ALWAYS_PIN || mode == Alert.PinMode.NEGATIVE_ONLY;
            default:
                return false;
        }
    }

    /** Sends the reaction off the main thread; a failed send offers a retry notification. */
    private void answerAlert(final Alert alert, final AlertReaction2 reaction) {
        stopAlertSound(alert.getServerGUID());
        Thread sender = new Thread(() -> {
            try {
                sendAlertStatus(alert, reaction, false);
            } catch (ChainedException e) {
                log.error("Could not answer alert " + alert.getServerGUID() + " with " + reaction, e);
                getAlertNotifications().showRetryNotification(alert, reaction);
            }
        }, "answer alert");
        sender.setDaemon(true);
        sender.start();
    }

    /** The retry and PIN dialog intents carry the alert GUID and the reaction. */
    private void answerFromIntent(Intent intent) {
        String guid = intent.getStringExtra("ch.welvemex.alert-guid");
        AlertReaction2 reaction = (AlertReaction2) intent.getSerializableExtra(AlertReaction2.class.getName());
        Alert alert = findAlert(guid);
        if (alert == null || reaction == null) {
            log.warn("No alert " + guid + " to answer with " + reaction);
            return;
        }
        answerAlert(alert, reaction);
    }

    private final AlertNotificationController.AlertListener alertListener = new AlertNotificationController.AlertListener() {
        @Override
        public boolean onMuteAlert(String alertGuid) {
            boolean stopped = stopAlertSound(alertGuid);
            Alert alert = findAlert(alertGuid);
            if (alert != null) {
                alert.setMuted(true);
                saveAlert(alert);
                // shown again, now without the mute action
                getAlertNotifications().showAlertNotification(alert, true, watchAlertHandler);
            }
            return stopped;
        }

        @Override
        public void onAlertResult(String alertGuid, AlertReaction2 reaction) {
            Alert alert = findAlert(alertGuid);
            if (alert == null) {
                log.warn("No alert " + alertGuid + " to answer with " + reaction);
                return;
            }
            if (isPinRequired(alert, reaction)) {
                // The dialog sends its start extras back with DIALOG_RESULT_ACTION once the PIN
                // matches (onDialogResult).
                Intent dialog = new Intent(UIBackgroundService.this, AlertNotificationController.OverallDialog.class);
                dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialog.putExtra("ch.welvemex.alert-guid", alertGuid);
                dialog.putExtra(AlertReaction2.class.getName(), reaction);
                dialog.putExtra(AlertNotificationController.OverallDialog.PIN_EXTRA, alert.getPin());
                dialog.putExtra(AlertNotificationController.OverallDialog.TITLE_EXTRA, alert.getTitle());
                startActivity(dialog);
            } else {
                answerAlert(alert, reaction);
            }
        }

        @Override
        public void onRetry(Intent initialMessage) {
            answerFromIntent(initialMessage);
        }

        @Override
        public void onDialogResult(Intent initialMessage) {
            answerFromIntent(initialMessage);
        }

        /** Mutes as the notice screen's mute does: the active notice is acknowledged and its notification taken down. */
        @Override
        public void onSystemNotificationMute(Intent launchIntent) {
            String type = launchIntent.getStringExtra("ch.welvemex.sys-notification-type");
            for (Object notice : getActiveSystemNotifications()) {
                if (((AlertNotice) notice).getType().name().equals(type)) {
                    dismissSystemNotification((AlertNotice) notice);
                }
            }
            cancelSystemNotification(launchIntent);
        }

        /** Confirms as the notice screen's resolve does: the notice moves to the history, its notification taken down. */
        @Override
        public void onSystemNotificationOk(Intent launchIntent) {
            String type = launchIntent.getStringExtra("ch.welvemex.sys-notification-type");
            if (type != null) {
                updateSystemNotificationStatus(AlertNotice.AlertReason.valueOf(type));
            }
            cancelSystemNotification(launchIntent);
        }
    };

    @Override
    protected void showSystemNotification(AlertNotice notice) {
        getAlertNotifications().showSystemNotification(notice);
    }

    @Override
    protected void cancelSystemNotification(AlertNotice notice) {
        getAlertNotifications().cancelNotification(notice.getStatusCode());
    }

    /** A system notification is posted under its notice's status code. */
    private void cancelSystemNotification(Intent intent) {
        String type = intent.getStringExtra("ch.welvemex.sys-notification-type");
        if (type != null) {
            AlertNotice notice = new AlertNotice(AlertNotice.AlertReason.valueOf(type), 0, null, 0, null, 0L);
            getAlertNotifications().cancelNotification(notice.getStatusCode());
        }
    }

    @Override
    public void showNotice(String text) {
        // Calls the given phone number.
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text));
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(call);
    }

    @Override
    public void showToast(final String text) {
        handler.post(() -> Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show());
    }

    @Override
    public void onMessage(String text) {
        showToast(text);
    }

    @Override
    public void showErrorMessage(String reason) {
        log.warn("Error: " + reason);
        showToast(reason);
    }

    /** A voice message of the current push-to-talk channel (channelId) arrived: played live. */
    @Override
    protected void onAlertStateChanged(ChatMessage alertEvent, int channelId) {
        pttService.playLiveMessage(alertEvent, channelId, true);
        refreshViews();
    }

    @Override
    protected void onAlertChanged(IncommingAlert alert) {
        notifyNewAlert(alert);
        refreshViews();
    }

    @Override
    public void onAlertReceived(TriggerableAlert alert) {
        if (alert.isDirectAlert()) {
            showNotice(alert.getDirectAlertNumber());
        }
        refreshViews();
    }

    @Override
    public void onAlertRemoved(IncommingAlert alert) {
        cancelNotification(alert);
        refreshViews();
    }

    @Override
    public void dismissAlarm(Alert alert) {
        if (alert != null) {
            alertListener.onMuteAlert(alert.getServerGUID());
        }
    }

    @Override
    public void onAlertAcknowledged(IncommingAlert alert) {
        cancelNotification(alert);
        refreshViews();
    }

    @Override
    public IncommingAlert getAlertByUid(String id) {
        synchronized (ghostNotifications) {
            for (IncommingAlert alert : ghostNotifications) {
                if (id != null && id.equals(alert.getServerGUID())) {
                    return alert;
                }
            }
        }
        return null;
    }

    @Override
    public boolean hasActiveAlert() {
        return activeCount > 0;
    }

    @Override
    public boolean isChannelEnabled(Alert.NotificationType type) {
        return notificationManagerCompat.areNotificationsEnabled();
    }

    @Override
    public void onAlertTriggered(TriggerableAlert alarm, long timestamp) {
        log.info("Alert triggered at " + timestamp);
        refreshViews();
    }

    @Override
    public void onAlertDelivered(TriggerableAlert alarm, long timestamp, OperationResult result) {
        refreshViews();
    }

    @Override
    public void onAlertTimeout(TriggerableAlert alarm, long timestamp) {
        log.warn("Alert triggered at " + timestamp + " timed out");
        refreshViews();
    }

    /** Selects the push-to-talk channel (the controller's starPushToTalkListener). */
    @Override
    public void startPushToTalkListener(ch.welvemex.mobile.domain.ChatChannel channel) {
        pttService.startPtt(channel);
        refreshViews();
    }

    @Override
    public void onAlertsCleared() {
        synchronized (ghostNotifications) {
            for (IncommingAlert alert : new ArrayList<>(ghostNotifications)) {
                cancelNotification(alert);
            }
        }
        refreshViews();
    }

    /** Stops talking and hides the push-to-talk overlay (stopPushToTalkFloat). */
    @Override
    public void onAlertRead() {
        pttService.stopPtt();
        refreshViews();
    }

    @Override
    public OperationResult createAlertRequest(TriggerableAlert alarm, String triggerType, long timestamp, Reference<String> holder, List alertCategories, List plan) {
        // Builds the trigger request (alert, text, time, attachments, alert lists) and has the
        // controller's retry loop send it: it enters the request in the history (self-triggered)
        // and retries until the server accepts or refuses it.
        // The trigger screen hands in its own attachments (photo, voice recording): each goes up on
        // the attachment side connection, and the request names it (GUID, TYPE, SIZE).
        List attachments = new ArrayList();
        if (alertCategories != null) {
            for (Object item : alertCategories) {
                if (item instanceof app.alert3.Attachment) {
                    app.alert3.Attachment attachment = (app.alert3.Attachment) item;
                    uploadAlertAttachment(attachment);
                    item = new ch.welvemex.mobile.domain.TriggerableAlertAttachment(attachment.getFile(), attachment.getGuid(), attachment.getType(), attachment.getName());
                }
                attachments.add(item);
            }
        }
        final ch.welvemex.mobile.domain.AlertTriggering triggering = new ch.welvemex.mobile.domain.AlertTriggering(alarm, triggerType, timestamp, attachments, plan);
        TriggerResponse response = controller.ensureAlertIsTriggered(triggering, false, holder, null, null);
        return response != null ? OperationResult.valueOf(response.name()) : null;
    }

    /** Uploads an attachment of an alert the user triggers (ALARM_ATTACHMENT); the outcome is logged. */
    private void uploadAlertAttachment(final app.alert3.Attachment attachment) {
        try {
            uploadFile(new java.io.FileInputStream(attachment.getFile()), attachment.getGuid(), new app.diagnostics.CancelableProgressListener() {
                @Override
                public void setCancelCallback(Runnable callback) {
                }

                @Override
                public void onError(String message) {
                    log.error("Alert attachment " + attachment.getGuid() + " not uploaded: " + message);
                }

                @Override
                public void onComplete() {
                    log.info("Alert attachment " + attachment.getGuid() + " uploaded");
                }

                @Override
                public void onProgress(int percent) {
                }

                @Override
                public void start() {
                }
            }, ReportType.ALARM_ATTACHMENT);
        } catch (IOException e) {
            log.error("Alert attachment " + attachment.getGuid() + " not readable: " + e.getMessage(), e);
        }
    }

    @Override
    public OperationResult sendSMSFallback(TriggerableAlert alarm, long timestamp, String triggerType) {
        // The SMS fallback: the alert's details go to the SMS add-on, which texts the configured numbers.
        if (smsController == null) {
            return OperationResult.ERROR;
        }
        return smsController.sendSms(alarm, triggerType, appConfig.getControllerConfiguration()) ? OperationResult.SUCCESS : OperationResult.ERROR;
    }

    @Override
    public boolean canTrigger(AlertTriggering alarm) {
        return alarmEnabled;
    }

    @Override
    public void setAlarmEnabled(boolean enabled) {
        this.alarmEnabled = enabled;
        // the controller's setBtAlertButtonActivated: the registered button's activation, which its presses read
        BtLeButton button = controller.getRegisteredBtAlertButton();
        if (button != null) {
            button.setActivated(enabled);
        }
        // the Flic button's enabled state, which its clicks and its row read
        FlicButtonManager.getInstance().setEnabled(enabled);
    }

    @Override
    public void onAlertTypeChanged(AlertType alertType) {
        refreshViews();
    }

    @Override
    public void onMessageQueued(String alarmText) {
        log.debug("Message queued: " + alarmText);
    }

    /** The current push-to-talk channel. */
    @Override
    public ch.welvemex.mobile.domain.ChatChannel getCurrentPTTChannel() {
        return pttService.getChatChannel();
    }

    /** Calls the members of the push-to-talk channel (sendPttCall). */
    @Override
    public void sendPttCall(ch.welvemex.mobile.domain.ChatChannel channel, IPttCallListener callback) {
        pttService.postPttCall(channel, callback);
    }

    // *** Connection ***

    /** Leaves the push-to-talk channel (stopPushToTalkListener). */
    @Override
    public void stopPushToTalkListener() {
        pttService.stopPttFloat();
    }

    @Override
    public void onDisconnect() {
        updateNotification(buildNotification(getConnectionState()));
    }

    @Override
    public void onTimeout() {
        updateNotification(buildNotification(getConnectionState()));
    }

    @Override
    public void onRegistrationComplete() {
        retryCount = 0;
        registering = false;
        updateNotification(buildNotification(getConnectionState()));
    }

    @Override
    public void onLogout() {
        updateNotification(buildNotification(getConnectionState()));
        refreshViews();
    }

    @Override
    public void onNetworkRecovered() {
        updateNotification(buildNotification(getConnectionState()));
    }

    @Override
    public void onNetworkToggle(boolean enabled) {
        log.debug("Network " + (enabled ? "enabled" : "disabled"));
    }

    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public boolean isRegistering() {
        return registering;
    }

    @Override
    public boolean isBtButtonRegistered() {
        // Whether a Bluetooth alert button is registered with the controller.
        return controller != null && controller.getRegisteredBtAlertButton() != null;
    }

    public boolean hasActiveCall() {
        // Whether a phone call is active.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getMode() == AudioManager.MODE_IN_CALL;
    }

    @Override
    public boolean isSMSFallbackAvailable() {
        // SMS can be sent as a fallback when the device has telephony and a ready SIM.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public boolean hasOngoingCall() {
        // Whether a call is going on: ringing, in a phone call or in a VoIP call.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        int mode = am.getMode();
        return mode == AudioManager.MODE_RINGTONE || mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    @Override
    public boolean isUSBCableConnected() {
        // Whether the device is plugged into a USB cable.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB;
    }

    // *** Device state ***

    /** Whether the push-to-talk overlay shows (isPushToTalkFloaterVisible). */
    @Override
    public boolean isPushToTalkFloaterVisible() {
        return pttService.isPlaybackActive();
    }

    @Override
    public boolean isInBackground() {
        return backgroundMode;
    }

    @Override
    public void setBackgroundMode(boolean background) {
        this.backgroundMode = background;
    }

    @Override
    public boolean isStartupComplete() {
        return startupComplete;
    }

    @Override
    public boolean isInteractive() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    /**
     * Whether the lone worker supervision runs: the controller asks it as isValviRoRunning, the
     * dashboard, the settings drawer and the location manager as "while lone worker".
     */
    @Override
    public boolean isUserPresent() {
        return appConfig.getAppSettings().isValviRoActive();
    }

    @Override
    public boolean isDeviceLocked() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    @Override
    public boolean isSilent() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    @Override
    public int getBatteryLevel() {
        BatteryManager bm = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        return bm != null ? bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : -1;
    }

    @Override
    public void onBatteryLow() {
        log.warn("Battery low");
    }

    @Override
    public void onPowerSave() {
        log.info("Power save mode changed");
    }

    @Override
    public void onLowPriority() {
        log.debug("Low priority");
    }

    /**
     * The controller's startBtAlertButtonManager (after a button is registered): connects to the
     * registered Bluetooth alert button, whose presses trigger the panic-button alert.
     */
    @Override
    public void startBtAlertButtonManager() {
        log.debug("Start Bluetooth alert button manager");
        Beacon button = getRegisteredBtAlertButton();
        if (button == null || btAlertButtonManager != null) {
            return;
        }
        btAlertButtonManager = new BluetoothAlertButtonManager(this, btAlertButtonEvents, button);
    }

    /** Events of the Bluetooth alert button (names as in bluetooth.alert.DeviceController). */
    private final DeviceController btAlertButtonEvents = new DeviceController() {
        @Override
        public void connect() {
            // the button was disconnected or its manager shut down
            updateRegisteredBtAlertButtonConnectionState(false);
        }

        @Override
        public void disconnect() {
            // the button is connected and set up
            updateRegisteredBtAlertButtonConnectionState(true);
        }

        @Override
        public void sendCommand(Beacon beacon, boolean pressed, IAlertResultCallback source) {
            // A press is handled as the controller's button scans handle one: within 15 s of the start
            // of its test (the controller's progressing buttons) it is only told to the screens, else it
            // triggers the alert while the button is activated. Its release only ends the press.
            if (pressed) {
                Long testStart = controller.getProgressingButtons().get(beacon.getAddress());
                BtLeButton button = controller.getRegisteredBtAlertButton();
                if (testStart != null && Timing2.nanoTime() - testStart <= 15000) {
                    controller.registeredButtonPressedInTestMode(button, false);
                } else if (button != null && button.isActivated()) {
                    log.info("Bluetooth alert button pressed: trigger panic button alert");
                    scheduleAlarm(AlertType.PANIC_BUTTON, AlarmKind.PANIC_BUTTON_HARDWARE, 0L, 0L, null);
                }
            }
        }

        @Override
        public void setTimeout(int batteryLevel, long timestamp) {
            log.debug("Bluetooth alert button battery level " + batteryLevel);
        }
    };

    /** Hides the push-to-talk overlay (hidePushToTalkFloat). */
    @Override
    public void onPause() {
        pttService.restartListener();
    }

    /** Ends talking: the recording and its upload stop (stopPushToTalkStream). */
    @Override
    public void onStop() {
        pttService.stopStreaming();
    }

    /**
     * The lone worker's alert call blocks the device (valviRoBlockDevice): the lock screen overlay.
     */
    @Override
    public void onSessionStart() {
        startService(new Intent(this, ch.welvemex.novaalert.ui.valviro.LockService.class));
        refreshViews();
    }

    /**
     * The alert call ended (valviRoUnBlockDevice): the lock overlay goes.
     */
    @Override
    public void onSessionEnd() {
        sendBroadcast(new Intent(ch.welvemex.novaalert.ui.valviro.LockService.stopAction).setPackage(getPackageName()));
        refreshViews();
    }

    @Override
    public void onUserChanged(String userId) {
        refreshViews();
    }

    @Override
    public void setAutoMode(boolean enabled) {
        log.debug("Auto mode " + enabled);
    }

    @Override
    public void setConfirmationRequired(boolean required) {
        this.confirmationRequired = required;
    }

    @Override
    public void onDelayElapsed(long timeout) {
        refreshViews();
    }

    // *** Configuration ***

    @Override
    protected void applyConfigChange(boolean withRestart) {
        applyNotificationSettings();
        // The Flic trigger mode comes with the server's configuration, which arrives after onCreate.
        FlicButtonManager.getInstance().setTriggerMode(appConfig.getAppSettings());
        pttService.updateSettings(appConfig.getAppSettings());
        if (withRestart) {
            onRestartRequested();
        }
    }

    @Override
    protected void applyNotificationSettings() {
        updateNotification(buildNotification(getConnectionState()));
    }

    @Override
    protected void onConfigReceived(AlertNotice config) {
        refreshViews();
    }

    @Override
    protected void onConfigUpdated(AlertNotice config) {
        refreshViews();
    }

    @Override
    public void onLocalConfig(AlertNotice config) {
        refreshViews();
    }

    @Override
    public boolean handleCommand(String command, Map value) throws Exception {
        log.info("Command " + command + " is not handled by the service");
        return false;
    }

    @Override
    public void onCommandReceived(String command) {
        log.info("Command received: " + command);
    }

    @Override
    public void onAppUpdate() {
        log.info("App update available");
    }

    /** Shows the push-to-talk overlay where the settings allow it (showPushToTalkFloat). */
    @Override
    public void onRestart() {
        pttService.resumePlayback();
    }

    @Override
    public void onRestartRequested() {
        log.info("Restart requested");
        startService(new Intent(this, UIBackgroundService.class));
    }

    @Override
    public void onPushTokenChanged(String token) {
        this.pushToken = token;
    }

    @Override
    public void setPushState(ValviroStartReason pushState, boolean active) {
        log.debug("Push state " + pushState + " " + active);
        // Ensures the supervision runs, then asks its current state to start.
        if (valviRoStateMachine != null) {
            valviRoStateMachine.startAndWait();
            valviRoStateMachine.onUserStart(app.braderel.StartReason.valueOf(pushState.name()), active);
        }
    }

    /**
     * Stores a certificate the server sent into the Android key store under alias. Without
     * append an existing entry of that alias is replaced.
     */
    @Override
    public void importCertificate(byte[] bytes, String alias, boolean append) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!append && keyStore.containsAlias(alias)) {
            keyStore.deleteEntry(alias);
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        keyStore.setCertificateEntry(alias, factory.generateCertificate(new ByteArrayInputStream(bytes)));
    }

    @Override
    public void uploadInBackground(File file, String name, ReportType type) throws Exception {
        log.info("Uploading " + name + " in background");
        uploadFile(new java.io.FileInputStream(file), name, null, type);
    }

    // *** Locations ***

    @Override
    protected void onLocationsChanged() {
        refreshViews();
    }

    @Override
    public void onLocationCommand(String message, ILocationCollector.ILocation location, String data) {
        log.debug("Location command: " + message);
    }

    @Override
    public void handleEvent(LocalizationConfig config, AlertTriggering triggering) {
        log.debug("Localization event");
    }

    /**
     * Starts talking on the current push-to-talk channel (startPushToTalkStream); the stream's
     * events go to the listener (opened -> ready, closed -> finished, error text -> error).
     */
    @Override
    public boolean handleDevice(final IPttServiceListener listener) {
        return pttService.startStream(new DeviceListener() {
            @Override
            public void onOpened() {
                listener.onReadyToStart();
            }

            @Override
            public void onClosed() {
                listener.onFinished();
            }

            @Override
            public void onMessage(String message, ChatMessage failed) {
                listener.onError(message, failed);
            }
        });
    }

    /**
     * Starts the push-to-talk stream as handleDevice does; the stream's events go to the listener
     * (ready -> opened, finished -> closed, error text and message -> message).
     */
    @Override
    public boolean addDeviceListener(final DeviceListener listener) {
        return handleDevice(new IPttServiceListener() {
            @Override
            public void onReadyToStart() {
                listener.onOpened();
            }

            @Override
            public void onError(String userMessage, ChatMessage message) {
                listener.onMessage(userMessage, message);
            }

            @Override
            public void onFinished() {
                listener.onClosed();
            }
        });
    }

    /**
     * The controller's chat channels.
     */
    @Override
    public List getChannels() {
        return getGroups();
    }

    // *** Server, lone worker, views ***

    @Override
    protected void onRecordReceived(ServerDegradation record) {
        refreshViews();
    }

    @Override
    protected void onCountChanged(int count) {
        this.activeCount = count;
        updateNotification(buildNotification(getConnectionState()));
    }

    @Override
    protected void onSyncComplete() {
        refreshViews();
    }

    @Override
    protected void onPermissionChanged() {
        refreshViews();
    }

    @Override
    public void onValviroUpdate(ValviRoState state) {
        refreshViews();
    }

    @Override
    public void setValviroController(AbstractValviroController controller) {
        this.valviroController = controller;
        // The notifier pushes the supervision's current task to the screen's controller.
        if (valviRoStateMachine != null) {
            valviRoStateMachine.getNotifier().setController(controller);
        }
    }

    // *** Controller hooks ***

    @Override
    public boolean isPerAlertActive() {
        // This service runs no pre-alert of its own.
        return false;
    }

    @Override
    public void stopBtAlertButtonManager() {
        log.debug("Stop Bluetooth alert button manager");
        if (btAlertButtonManager != null) {
            btAlertButtonManager.shutdown();
            btAlertButtonManager = null;
        }
    }

    @Override
    public ArrayList<File> getLogs(LogFileType logFileType) {
        return new ArrayList<File>(FileLogger.getLogFiles());
    }

    @Override
    public void openAlarmReportFor(SelfTriggeredAlert triggeredAlert) {
        Intent intent = AlertApplication.createMainIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public String getCurrentPTTMessageID() {
        // No push-to-talk message is being recorded or played by this service.
        return null;
    }

    @Override
    public IPTTPlaybackEngine playbackPushToTalkMessage(String path, IPlaybackEngineProgress progress) {
        log.warn("Push-to-talk playback is not available: " + path);
        return null;
    }

    @Override
    public int getPlayDurationOfPTTFile(String rawFilePath) {
        // Raw G.711 audio: 8000 one-byte samples a second, so 8 bytes a millisecond.
        return (int) (new File(rawFilePath).length() / 8);
    }

    @Override
    public String getRingtoneForNotificationType(IncommingAlert.NotificationType type) {
        return appConfig.getAlertSound(Alert.NotificationType.valueOf(type.name())).getRingtone();
    }

    /**
     * The screens read their data from the service when they resume; the service keeps no view of
     * its own.
     */
    @Override
    protected void refreshViews() {
    }

    // *** Push-to-talk, recording and dialogs ***

    /** The push-to-talk channels, which PttService selects its channel from. */
    public List getChatChannels() {
        return controller.getPttChannels();
    }

    /** The users talking now (PttService): kept and told to the screens (the dashboard's speaker). */
    public void setTalkingUsers(List users) {
        this.talkingUsers = users != null ? new ArrayList(users) : new ArrayList();
        setPendingList(new ArrayList(talkingUsers));
    }

    public List getTalkingUsers() {
        return talkingUsers;
    }

    /** PttService selected another push-to-talk channel (or none): told to the screens and the overlay's listeners. */
    public void onPttChannelChanged(ChatChannel channel) {
        this.pttChannel = channel;
        controller.firePttChannelChanged(channel);
    }

    public boolean isConnected() {
        return getConnectionState() == ConnectionState.CONNECTED;
    }

    public boolean isUploadSupported(ReportType type) {
        return isConnected();
    }

    public void notifyUploadNotSupported() {
        showToast(getString(R.string.uploading_alert_attachments_not_supported));
    }

    public void registerDialog(String key, Dialog dialog) {
        Dialog old;
        synchronized (dialogs) {
            old = dialogs.put(key, dialog);
        }
        if (old != null && old != dialog) {
            handler.post(old::dismiss);
        }
    }

    public void dismissDialog(String key) {
        final Dialog dialog;
        synchronized (dialogs) {
            dialog = dialogs.remove(key);
        }
        if (dialog != null) {
            handler.post(dialog::dismiss);
        }
    }

    /**
     * Shows a message dialog over other apps (the service has no window of its own), registered
     * under key. The result reports when the dialog was closed or could not be shown.
     */
    public DialogResult showMessageDialog(final String key, final String title, final String message) {
        final DialogResult result = new DialogResult();
        handler.post(() -> {
            try {
                AlertDialog dialog = new AlertDialog.Builder(getApplicationContext())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                        .create();
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                dialog.setOnDismissListener(d -> {
                    synchronized (dialogs) {
                        dialogs.remove(key, dialog);
                    }
                    result.closed();
                });
                registerDialog(key, dialog);
                dialog.show();
            } catch (Exception e) {
                log.error("Could not show dialog " + key, e);
                result.failed(e);
            }
        });
        return result;
    }

    /**
     * Outcome of showMessageDialog: onClosed runs when the dialog is closed, onFailed when it
     * could not be shown.
     */
    public static class DialogResult {
        private Runnable closedAction;
        private Consumer<Exception> failedAction;
        private boolean closed;
        private Exception failure;

        public synchronized DialogResult onClosed(Runnable action) {
            this.closedAction = action;
            if (closed) {
                action.run();
            }
            return this;
        }

        public synchronized DialogResult onFailed(Consumer<Exception> action) {
            this.failedAction = action;
            if (failure != null) {
                action.accept(failure);
            }
            return this;
        }

        synchronized void closed() {
            closed = true;
            if (closedAction != null) {
                closedAction.run();
            }
        }

        synchronized void failed(Exception e) {
            failure = e;
            if (failedAction != null) {
                failedAction.accept(e);
            }
        }
    }
}
