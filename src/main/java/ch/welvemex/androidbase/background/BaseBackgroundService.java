/*
 * Runs the app's long-lived Android service: it builds one BackgroundService controller, keeps it
 * for the service's lifetime and exposes it to bound clients through IBackgroundService. onCreate
 * wires everything in a fixed order. It takes a partial wake lock, creates the notification
 * channels, creates the controller with the device's location collectors, then registers an event
 * adapter that turns controller events into notification, badge and shortcut updates. Most public
 * methods hand the call straight to the controller. The controller reaches Android features
 * through an anonymous subclass that forwards its callbacks back to methods of this service. The
 * abstract hooks leave every concrete notification, ValviRo and route UI to the subclass.
 */
package ch.welvemex.androidbase.background;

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

import androidx.core.app.NotificationManagerCompat;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.androidbase.UserSettings;
import ch.welvemex.androidbase.controller.AbstractValviroController;
import ch.welvemex.androidbase.providers.AndroidUtils;
import ch.welvemex.androidbase.providers.loalisation.AndroidGPSLocationCollector;
import ch.welvemex.androidbase.providers.loalisation.AndroidGPSLocationServiceCollector;
import ch.welvemex.androidbase.providers.loalisation.AndroidNfcLocationCollector;
import ch.welvemex.androidbase.providers.loalisation.AndroidWifiLocationCollector;
import ch.welvemex.mobile.com.xml.entities.GPSLocation;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelType;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType;
import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.ConnectionInformation;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.common.IStoppableProgress;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.NetworkType;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.BackgroundEventAdapter;
import ch.welvemex.mobile.controller.BackgroundEventListener;
import ch.welvemex.mobile.controller.BackgroundService;
import ch.welvemex.mobile.controller.BackgroundTriggerSourceType;
import ch.welvemex.mobile.controller.CommunicationException;
import ch.welvemex.mobile.controller.ConnectionError;
import ch.welvemex.mobile.controller.ConnectionStatus;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.IPTTPlaybackEngine;
import ch.welvemex.mobile.controller.IPlaybackEngineProgress;
import ch.welvemex.mobile.controller.IPttCallListener;
import ch.welvemex.mobile.controller.IPttServiceListener;
import ch.welvemex.mobile.controller.LocalizationRequest;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.NotConnectedNotificationEnabler;
import ch.welvemex.mobile.controller.ResolvableError;
import ch.welvemex.mobile.controller.TriggerResponse;
import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.mobile.controller.localisation.IBluetoothDevice;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.ILocationCollector.ILocation;
import ch.welvemex.mobile.controller.localisation.ILocationCollector.LocationType;
import ch.welvemex.mobile.controller.localisation.ManualLocation;
import ch.welvemex.mobile.controller.localisation.ManualLocationCollector;
import ch.welvemex.mobile.controller.localisation.NfcLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.localisation.WifiLocation;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import ch.welvemex.mobile.controller.routeControl.RouteReport;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;
import ch.welvemex.mobile.domain.ActiveGroup;
import ch.welvemex.mobile.domain.AlarmReport;
import ch.welvemex.mobile.domain.AlertListSearchResult;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.AnsweredAlert;
import ch.welvemex.mobile.domain.Attachment;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.LogFileType;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.mobile.domain.RouteActionResult;
import ch.welvemex.mobile.domain.RouteCheckpoint;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.ServerDegradation;
import ch.welvemex.mobile.domain.ServerDegradationSeverity;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.mobile.domain.TriggerableAlertAttachment;
import ch.welvemex.novaalert.providers.localisation.AndroidIBeaconLocationCollector;
import ch.welvemex.novaalert.util.ConfigFileHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;

/**
 * Clients bind in-process and receive this object through LocalBinder. The backgroundService field
 * stays null until onCreate has run, so every delegating method depends on onCreate having
 * completed first.
 */
public abstract class BaseBackgroundService extends Service implements IBackgroundService
{
    /**
     * Each of these seven action names ends with a colon, while the ValviRo and unsupervised-area
     * action names below have no trailing separator.
     */
    public static final String ACTION_LOGIN = "LOGIN:";
    public static final String ACTION_SET_URI = "MASTER_URI:";
    public static final String ACTION_CFG_ACCESS = "CFG_ACCESS:";
    public static final String ACTION_CRYPT = "CRYPT:";
    public static final String ACTION_SET_IDENTITY = "IDENTITY:";
    public static final String ACTION_SET_LOCATION = "LOCATION:";
    public static final String ACTION_RUN_MACRO = "MACRO:";

    public static final String ACTION_START_VALVIRO = "START_VALVIRO";
    public static final String ACTION_STOP_VALVIRO = "STOP_VALVIRO";

    public static final String ACTION_ENTER_UNSUPERVISED_AREA = "ENTER_UNSUPERVISED_AREA";
    public static final String ACTION_EXIT_UNSUPERVISED_AREA = "EXIT_UNSUPERVISED_AREA";

    private static final Logger log = LoggerFactory.getLogger(BaseBackgroundService.class);
    /**
     * The main channel id is APP_ID itself, and the alert, permission and update channel ids are
     * APP_ID plus a suffix, so they change together with APP_ID. The push, chat and PTT ids
     * further down are fixed strings that do not follow APP_ID.
     */
    public static final String MAIN_NOTIFICATION_CHANNEL_ID = BaseMobileClientApplication.APP_ID;
    public static final String ALERT_NOTIFICATION_CHANNEL_ID = BaseMobileClientApplication.APP_ID + ".alert";
    public static final String PERMISSION_NOTIFICATION_CHANNEL_ID = BaseMobileClientApplication.APP_ID + ".permission";
    public static final String APP_UPDATE_NOTIFICATION_CHANNEL_ID = BaseMobileClientApplication.APP_ID + ".update_notification";

    /**
     * Group id under which UpdateNotificationChannel files each of the five push channels through
     * setGroup. UpdatePushNotificationChannels registers the group before it creates the channels
     * that refer to it.
     */
    public static final String PUSH_NOTIFICATION_CHANNEL_GROUP = "ch.welvemex.novaalert.push";
    public static final String PUSH_NOTIFICATION_CHANNEL_NORMAL = "ch.welvemex.novaalert.push.normal";
    public static final String PUSH_NOTIFICATION_CHANNEL_SPECIAL = "ch.welvemex.novaalert.push.special";
    public static final String PUSH_NOTIFICATION_CHANNEL_ALERT = "ch.welvemex.novaalert.push.alarm";
    public static final String PUSH_NOTIFICATION_CHANNEL_SHORT = "ch.welvemex.novaalert.push.short";
    public static final String PUSH_NOTIFICATION_CHANNEL_QUIET = "ch.welvemex.novaalert.push.quiet";

    public static final String LW_NOTIFICATION_CHANNEL_ID = BaseMobileClientApplication.APP_ID + ".valviro";
    public static final String ROUTE_NOTIFICATION_CHANNEL_ID = BaseMobileClientApplication.APP_ID + ".route";
    /**
     * CreateNotificationChannels deletes the channel with the id APP_ID + ".chat" before it
     * creates the chat channel under this fixed id, so only the new id stays registered with the
     * system.
     */
    public static final String CHAT_NOTIFICATION_CHANNEL_ID = "ch.welvemex.novaalert.novachat";
    public static final String PTT_CALL_NOTIFICATION_CHANNEL_ID = "ch.welvemex.novaalert.ptt_call";
    public static final String ALERT_NOTIFICATION_GROUP = BaseMobileClientApplication.APP_ID + ".alert.group";

    /**
     * onPendingAlertsChanged reads this list to find shown notifications whose alert is no longer
     * pending. Matching goes through contains and remove, so IncommingAlert equality decides which
     * entries count as the same alert.
     */
    protected final List<IncommingAlert> shownNotifications = new ArrayList<IncommingAlert>();
    protected final List<IncommingAlert> blockingAlerts = new ArrayList<IncommingAlert>();
    
    /**
     * Assigned in onCreate to an anonymous subclass whose overrides call back into this service.
     * Almost every IBackgroundService method here dereferences it, so a call before onCreate
     * throws a NullPointerException.
     */
    protected BackgroundService backgroundService;
    protected BaseMobileClientApplication app;

    protected NotificationManagerCompat notificationManager;

    protected String currentStatusText;

    protected MessageProvider messages;
    /**
     * Created with the no-argument Handler constructor in onCreate, so it is tied to the looper of
     * the thread running onCreate, which for a Service is the main thread.
     */
    protected Handler gui;
    protected PendingIntent contentIntent;
    protected int MAIN_NOTIFICATION = 1851072187;

    /**
     * Set to the size of the pending-alert list in onPendingAlertsChanged just before the main
     * notification is refreshed, so updateMainNotification implementations see the current count.
     */
    protected int numberOfUnnoticedAlarms;
    /**
     * Acquired in onCreate only on API 22 and later and released in onDestroy. It stays null on
     * older devices and after release, which isKeepDeviceAwakeLockHeld reports.
     */
    private PowerManager.WakeLock keepAwakeLock;

    protected BackgroundEventAdapter bgEventListener;
    /**
     * createLocationCollectors sets at most one of these two GPS collectors, and the other stays
     * null. updateGpsLocationCollector later switches between them, shutting down the current one
     * and creating the other if it is still null.
     */
    protected AndroidGPSLocationCollector gpsLocationCollecton;
    private AndroidGPSLocationServiceCollector gpsServiceCollector;
    
    /**
     * The same LocalBinder instance is handed out for every bind, whatever Intent the client used.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Written only by the updateServerDegradation event. The message holds the server's
     * degradation text while degraded and an empty string otherwise. onStateChanged is re-run
     * afterwards so the main notification can pick it up.
     */
    protected String degradedMessage;
    protected boolean isDegraded;

    /**
     * Binder for clients in the same process. getService returns the outer service typed as
     * IBackgroundService, so callers talk to this object directly without any IPC marshalling.
     */
    public class LocalBinder extends Binder
    {
        public IBackgroundService getService()
        {
            return BaseBackgroundService.this;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        log.info("Starting background service...");

        // Created before anything that may post to it, including the controller built a few lines
        // below.
        gui = new Handler();

        app = BaseMobileClientApplication.getBaseApplication();

        // The partial wake lock is requested only from API 22 (LOLLIPOP_MR1) upward. It is
        // acquired without a timeout, so it stays held until onDestroy releases it.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            log.info("Aquiring KeepAwake PartialWake Lock");
            keepAwakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "novaalert:keepawake partial lock");
            keepAwakeLock.acquire();
        }

        // messages must be set before CreateNotificationChannels runs, because the channel names
        // and descriptions are read from it.
        messages = app.getMessages();

        notificationManager = NotificationManagerCompat.from(getApplicationContext());

        // Channels are registered before any notification is posted, since on API 26 and later a
        // notification posted to an unregistered channel is not shown.
        CreateNotificationChannels();

        // This runs before the controller exists, so it removes only notifications left over from
        // earlier, not any that this instance posts later.
        notificationManager.cancelAll(); // clear all notifications that are stored

        /**
         * Create backgroundService
         */
        backgroundService = new BackgroundService(app.getConfiguration(), app.getMessages(), createLocationCollectors())
        {
            // Each override below hands the controller's callback to the method of the same name
            // on this service. createLocationCollectors runs as a constructor argument, before the
            // assignment to backgroundService completes, so both GPS collector fields are already
            // set when the setBackgroundService calls further down check them.
            @Override
            public boolean executeValviRoMacro(String macroName, Map<String, String> macroParameters)throws Exception{
                return BaseBackgroundService.this.executeValviRoMacro(macroName, macroParameters);
            }

            @Override
            public ArrayList<File> getLogs(LogFileType logFileType){
                return BaseBackgroundService.this.getLogs(logFileType);
            }

            @Override public boolean shouldAskBeforeTriggering(){
                return BaseBackgroundService.this.shouldAskBeforeTriggering();
            }

            @Override public void valviRoBlockDevice(){
                BaseBackgroundService.this.valviRoBlockDevice();
            }

            @Override public void valviRoUnBlockDevice() {
                BaseBackgroundService.this.valviRoUnBlockDevice();
            }

			@Override
            public void openAlarmReportFor(SelfTriggeredAlert triggeredAlert)
            {
                BaseBackgroundService.this.openAlarmReportFor(triggeredAlert);
            }
			
            @Override
            public void ensureGPSEnabled()
            {
                BaseBackgroundService.this.ensureGPSEnabled();
            }
			
            @Override
            public void ensureNFCEnabled()
            {
                BaseBackgroundService.this.ensureNFCEnabled();
            }
            // The controller asks this service which GPS collector to use. The answer depends on
            // Play services availability and the fused-location setting, as worked through in
            // updateGpsLocationCollector.
            @Override
            public ILocationCollector updateGpsLocationCollector(ILocationCollector locationCollector){
                return BaseBackgroundService.this.updateGpsLocationCollector(locationCollector);
            }
            // Only the application's welcome-screen flag is updated for this callback. The
            // controller is not informed again, unlike with setWelcomeScreenActivated.
            @Override
            public void onUserDataChanged(boolean isWelcomeScreenActivated){
                BaseBackgroundService.this.onUserDataChanged(isWelcomeScreenActivated);
            }
            @Override
            public void chatPushToTalkMessageReceived(ChatMessage message, int channelId){
                BaseBackgroundService.this.chatPushToTalkMessageReceived(message, channelId);
            }
            @Override
            public void setIsRunningOnForeground(boolean foreground){
                BaseBackgroundService.this.setIsRunningOnForeground(foreground);
            }
            @Override
            public boolean startPushToTalkStream(IPttServiceListener listener) {
                return BaseBackgroundService.this.startPushToTalkStream(listener);
            }
            @Override
            public void sendPttCall(final ChatChannel channel, final IPttCallListener listener) {
                BaseBackgroundService.this.sendPttCall(channel, listener);
            }
            @Override
            public String getCurrentPTTMessageID(){
                return BaseBackgroundService.this.getCurrentPTTMessageID();
            }

            @Override
            public void starPushToTalkListener(ChatChannel channel){
                BaseBackgroundService.this.starPushToTalkListener(channel);
            }
            @Override
            public void stopPushToTalkListener(){
                BaseBackgroundService.this.stopPushToTalkListener();
            }

            @Override
            public ChatChannel getCurrentPTTChannel(){
                return BaseBackgroundService.this.getCurrentPTTChannel();
            }

            @Override
            public void stopPushToTalkFloat(){
                BaseBackgroundService.this.stopPushToTalkFloat();
            }

            @Override
            public void showPushToTalkFloat(){
                BaseBackgroundService.this.showPushToTalkFloat();
            }

            @Override
            public boolean isPushToTalkFloaterVisible(){
                return BaseBackgroundService.this.isPushToTalkFloaterVisible();
            }

            @Override
            public void hidePushToTalkFloat(){
                BaseBackgroundService.this.hidePushToTalkFloat();
            }
            @Override
            public void stopPushToTalkStream(){
                BaseBackgroundService.this.stopPushToTalkStream();
            }

            @Override
            public IPTTPlaybackEngine playbackPushToTalkMessage(String path, IPlaybackEngineProgress progress){
                return BaseBackgroundService.this.playbackPushToTalkMessage(path, progress);
            }
            @Override
            public int getPlayDurationOfPTTFile(String rawFilePath) {
                return BaseBackgroundService.this.getPlayDurationOfPTTFile(rawFilePath);
            }

            @Override
            public void registerNewPushToken(String pushToken){
                BaseBackgroundService.this.registerNewPushToken(pushToken);
            }
            
            @Override
            public boolean isPerAlertActive()
            {
                return BaseBackgroundService.this.isPerAlertActive();
            }

            @Override
            public void setRouteActivityActiveAndInForeground(boolean active)
            {
                BaseBackgroundService.this.setRouteActivityActiveAndInForeground(active);
            }

            @Override
            public TriggerResponse triggerAlert(final TriggerableAlert triggerableAlert, final String message, long timestamp,
                                                final Reference<String> uniqueResultId, final List<TriggerableAlertAttachment> attachments, List<String> onlyTheseGroups) throws CommunicationException
            {
                return BaseBackgroundService.this.triggerAlert(triggerableAlert, message, timestamp, uniqueResultId, attachments, onlyTheseGroups);
            }

            @Override
            public boolean isRouteActivityActiveAndInForeground()
            {
                return BaseBackgroundService.this.isRouteActivityActiveAndInForeground();
            }

            @Override
            public void cancelPreAlert(BackgroundAlertType alertType)
            {
                BaseBackgroundService.this.cancelPreAlert(alertType);
            }

            @Override
            public void muteNotification(IncommingAlert alert)
            {
                BaseBackgroundService.this.muteNotification(alert);
            }

            @Override
            public void alertTimedOut(IncommingAlert alert)
            {
                BaseBackgroundService.this.alertTimedOut(alert);
            }

            @Override
            public void cancelNotification(IncommingAlert alert)
            {
                BaseBackgroundService.this.cancelNotification(alert);
            }
            
            @Override
            public boolean isValviRoAlarmActive()
            {
                return BaseBackgroundService.this.isValviRoAlarmActive();
            }

            @Override
            public void notifyUserMacroFailed()
            {
                BaseBackgroundService.this.notifyUserMacroFailed();
            }

            @Override
            public void notifyUserMacroSuccess(String message)
            {
                BaseBackgroundService.this.notifyUserMacroSuccess(message);
            }

            @Override
            public void performTagActions(String key, ILocationCollector.ILocation lastLocation, String value)
            {
                BaseBackgroundService.this.performTagActions(key, lastLocation, value);
            }

            @Override
            public boolean hasActiveCall()
            {
                return BaseBackgroundService.this.hasActiveCall();
            }
            
            @Override
            public boolean hasOngoingCall()
            {
                return BaseBackgroundService.this.hasOngoingCall();
            }

            @Override
            public void makeValviRoCall()
            {
                BaseBackgroundService.this.makeValviRoCall();
            }

            @Override
            public TriggerResponse sendSMSFallback(TriggerableAlert alert, long timestamp, String phoneNumberReference)
            {
                return BaseBackgroundService.this.sendSMSFallback(alert, timestamp, phoneNumberReference);
            }

            @Override
            public boolean isSMSFallbackAvailable()
            {
                return BaseBackgroundService.this.isSMSFallbackAvailable();
            }

            @Override
            public boolean muteRoutesLocalisationTone()
            {
                return BaseBackgroundService.this.muteRoutesLocalisationTone();
            }
            
            @Override
            public void muteRouteCheckpointPrewarn()
            {
                BaseBackgroundService.this.muteRouteCheckpointPrewarn();
            }
            
            @Override
            public boolean isRouteCheckpointPrewarnPlaying()
            {
                return BaseBackgroundService.this.isRouteCheckpointPrewarnPlaying();
            }
            
            @Override
            public boolean isPanicButtonAddOnInstalled()
            {
                return BaseBackgroundService.this.isPanicButtonAddOnInstalled();
            }

            @Override
            public void openInstallPanicButtonAddOnDialog()
            {
                BaseBackgroundService.this.openInstallPanicButtonAddOnDialog();
            }

            @Override
            public void triggerDirectAlert(TriggerableAlert triggerableAlert)
            {
                BaseBackgroundService.this.triggerDirectAlert(triggerableAlert);
            }

            @Override
            public void initiateCall(String emergencyPhoneNumber)
            {
                BaseBackgroundService.this.initiateCall(emergencyPhoneNumber);
            }

            @Override
            public void ensureValviRoSupervisionStarted(ValviroStartReason reason, boolean resparkOnly)
            {
                BaseBackgroundService.this.ensureValviRoSupervisionStarted(reason, resparkOnly);        
            }

            @Override
            public void stopValviRoSupervision()
            {
                BaseBackgroundService.this.stopValviRoSupervision();
            }

            @Override
            public boolean isValviRoRunning()
            {
                return BaseBackgroundService.this.isValviRoRunning();
            }

            // Reaches the private startApp of this service, which reconnects on a daemon thread,
            // so the controller's caller is not blocked while the connection is set up.
            @Override
            public void startApp()
            {
                BaseBackgroundService.this.startApp();
            }

            @Override
            public boolean isNotificationTypeIntense(IncommingAlert.NotificationType type)
            {
                return BaseBackgroundService.this.isNotificationTypeIntense(type);
            }

            @Override
            public String getRingtoneForNotificationType(IncommingAlert.NotificationType type)
            {
                return BaseBackgroundService.this.getRingtoneForNotificationType(type);
            }
            @Override
            public void startBtAlertButtonManager(){
                BaseBackgroundService.this.startBtAlertButtonManager();
            }
            @Override
            public void stopBtAlertButtonManager(){
                BaseBackgroundService.this.stopBtAlertButtonManager();
            }
            @Override
            public void setBtAlertButtonActivated(boolean activated) {
                BaseBackgroundService.this.setBtAlertButtonActivated(activated);
            }

            @Override
            public boolean getBtAlertButtonActivated() {
                return BaseBackgroundService.this.getBtAlertButtonActivated();
            }
			@Override
			public boolean isUSBCableConnected() {
				return BaseBackgroundService.this.isUSBCableConnected();
			}

            @Override
            public void muteLocalisationTone(){
                BaseBackgroundService.this.muteLocalisationTone();
            }

            @Override
            public void showNotificationScanOnAlert(TriggerableAlert alert, long timestamp){
                BaseBackgroundService.this.showNotificationScanOnAlert(alert, timestamp);
            }

            @Override
            public void showTriggeringAlertNotification(TriggerableAlert alert, long timestamp){
                BaseBackgroundService.this.showTriggeringAlertNotification(alert, timestamp);
            }

            @Override
            public void cancelNotification(long timestamp){
                BaseBackgroundService.this.cancelNotification(timestamp);
            }

            @Override
			public void checkForMissedDegradations(boolean isOnline) {
			}

			@Override
			public void lossDetectionChanged(boolean detected) {
                BaseBackgroundService.this.lossDetectionChanged(detected);
			}

			@Override
			public void updateTriggeringAlertNotification(TriggerableAlert alert, long timestamp, TriggerResponse response){
                BaseBackgroundService.this.updateTriggeringAlertNotification(alert, timestamp, response);
			}

			@Override
			public void closeTimedOutAlert(IncommingAlert alert) {
                BaseBackgroundService.this.closeTimedOutAlert(alert);
			}
			
			@Override
            public int getPanicButtonAlertNumber() {
                return BaseBackgroundService.this.getPanicButtonAlertNumber();
            }

            @Override
            public int getRemainingScanTime() {
                return BaseBackgroundService.this.getRemainingScanTime();
            }

            @Override
            public void permissionGranted(){
                BaseBackgroundService.this.permissionGranted();
            }

            @Override
            public void allPermissionsGranted(){
                BaseBackgroundService.this.allPermissionsGranted();
            }

            @Override
            public void showValviRoLocalizationWarning(String message){
                BaseBackgroundService.this.showValviRoLocalizationWarning(message);
            }

            @Override
            public boolean isBtButtonRegistered(){
                return BaseBackgroundService.this.isBtButtonRegistered();
            }

            // Answered from the application's stored flag rather than from the controller.
            @Override
            public boolean showWelcomeScreen(){
                return BaseBackgroundService.this.showWelcomeScreen();
            }

            @Override
            public void openConfigFile(String path){
                BaseBackgroundService.this.openConfigFile(path);
            }

            @Override
            public void uploadInBackground(File file, String path, AttachmentType alarmAttachment) throws Exception{
                BaseBackgroundService.this.uploadInBackground(file, path, alarmAttachment);
            }

            @Override
            public void initPhoneStateListener() {
                BaseBackgroundService.this.initPhoneStateListener();
            }
        };

        // Translates controller events into this service's abstract UI hooks. It is registered
        // with the controller only after route service setup and the optional watch controller, so
        // events raised before that registration do not reach it.
        bgEventListener = new BackgroundEventAdapter()
        {
            @Override
            public void configChanged(boolean deviceCfg, boolean userCfg, boolean terminalCfg)
            {
                log.info("Config was changed");
                BaseBackgroundService.this.onConfigChanged(deviceCfg);
            }

            // The alert is first handed to newIncomingAlert and then shown with forceSound false,
            // so subclass state for the alert exists before its notification is built.
            @Override
            public void incommingAlert(IncommingAlert incomingAlert)
            {
                newIncomingAlert(incomingAlert);
                showNotificationFor(incomingAlert, false);
            }

            // onPendingAlertsChanged reconciles the shown notifications before the badge is
            // recomputed, so the badge reflects the same pending list.
            @Override
            public void pendingAlertsChanged(final List<IncommingAlert> pendingAlerts)
            {
                onPendingAlertsChanged(pendingAlerts);
                updatedBadge();
            }

            @Override
            public void incomingPttCall() {
                showPttCall();
                updatedBadge();
            }

            // The chat notification is posted only when unread messages exist. The badge is
            // refreshed in both cases, so it also drops when the last unread message is read.
            @Override
            public void unreadMessagesChanged(boolean unreadMessages) {
                if (unreadMessages) {
                    showNotificationForNovaChat();
                }
                updatedBadge();
            }

            // The adapter's own handling runs first via super, and only then is the badge
            // refreshed.
            @Override
            public void continuingAlertsChanged(List<ContinuingAlert> continuingAlerts)
            {
                super.continuingAlertsChanged(continuingAlerts);
                updatedBadge();
            }

            @Override
            public void missedAlerts(int missedAlerts)
            {
                BaseBackgroundService.this.onMissedAlerts(missedAlerts);
            }

            @Override
            public void triggerableAlertsChanged(List<TriggerableAlert> alerts) {
                updateShortcuts();
            }

            // Only the first entry of the list reaches degradationChanged. For example, a list of
            // three degradations reports only element 0, while a null or empty list triggers no
            // call at all.
            @Override
            public void fireServerDegradationListChanged(List<ServerDegradation> degradations)
            {
                if (degradations != null && !degradations.isEmpty()) {
                    degradationChanged(degradations.get(0));
                }
            }

            // The history lookup passes false for ignoreTimedOutStatus. When no history item
            // matches the closed alert id, nothing is cancelled.
            @Override
            public void alertAnswered(String closedAlertId, AlertReaction reaction, String answingUser)
            {
                HistoryItem historyItem = BaseBackgroundService.this.getHistoryItem(closedAlertId, false);

                if(historyItem != null)
                {
                    cancelNotification(historyItem.getIncommingAlert());
                }
            }

            // After the degradation flag and text are stored, onStateChanged is re-run with the
            // controller's current connection status, so the main notification is rebuilt even
            // though the connection state itself did not change.
            @Override
            public void updateServerDegradation(boolean isDegraded, ServerDegradationSeverity severity, String degradation)
            {
                BaseBackgroundService.this.isDegraded = isDegraded;
                if(isDegraded) {
                    degradedMessage = degradation;
                } else{
                    degradedMessage = "";
                }

                onStateChanged(backgroundService.getConnectionStatus());
            }

            @Override
            public void stateChanged(ConnectionStatus state)
            {
                onStateChanged(state);
            }
        };

        // Only the collector that createLocationCollectors actually built is non-null here. Each
        // check therefore links exactly that one collector back to this service.
        if(gpsLocationCollecton != null){
            gpsLocationCollecton.setBackgroundService(this);
        }

        if(gpsServiceCollector != null){
            gpsServiceCollector.setBackgroundService(this);
        }

        // Route service setup is done before the event adapter is registered and before
        // initializeRouteController runs.
        backgroundService.initializeRouteService();

        if (isGooglePlayServicesAvailable(getApplicationContext())) {
            createWatchController();
        }

        backgroundService.addBackgroundListener(bgEventListener);

        initializeValviro();

        initializeRouteController();

        ensureBtAlertButtonManagerRunning();

        updateShortcuts();
        startBackgroundServiceInForeground();

        // For a demo master URI no reconnect is started. The main notification is simply drawn
        // once from the current connection status, which the controller reports.
        if (!app.getConfiguration().isDemoMasterUri()) {
            startApp();
        } else {
            updateMainNotification(getConnectionStateUIInfo(getConnectionStatus()));
        }
    }

    /**
     * The reconnect runs on a new daemon thread, so onCreate on the main thread returns at once,
     * and the thread does not keep the process alive on its own. The boolean returned by reconnect
     * is discarded.
     */
    private void startApp(){
        log.debug("Reconnect and start app");
        Thread startThread = new Thread(() -> {
            backgroundService.reconnect(LogoutReason.AUTOMATIC_RECONNECT);
        });
        startThread.setDaemon(true);
        startThread.start();
    }

    /**
     * Registers the eight fixed channels, and through UpdatePushNotificationChannels the five push
     * channels as well. Before API 26 it returns at once, because notification channels do not
     * exist there.
     */
    private void CreateNotificationChannels()
    {
        if(Build.VERSION.SDK_INT < 26)
            return;

        // Uses the framework NotificationManager rather than the compat notificationManager field,
        // because the NotificationChannel calls below need it. The local variable hides that field
        // within this method.
        NotificationManager notificationManager = (NotificationManager) app.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        if(notificationManager == null){
            return; // nothing to do for us.
        }

        // In Android 8 we create channels for visual notifications.
        // The importance has to be set here, as we cannot change it later on the app. All cannels can be modified in the notification prefs of the system.
        // The option for sounds on Android are: Just use the default sound, apply a static sound, that the user can select in the notification prefs or create a custom sound for every notification (no user configurable)

            final NotificationChannel mainNotificationChannel = new NotificationChannel(MAIN_NOTIFICATION_CHANNEL_ID, messages.getCommonNotificationChannelName(), NotificationManager.IMPORTANCE_LOW);
            // The main channel is low importance with vibration and badge off, so the persistent
            // main notification does not interrupt the user.
            mainNotificationChannel.enableVibration(false);
            mainNotificationChannel.setShowBadge(false);

            // The alert channel is high importance but has no sound and no vibration. Any audible
            // alerting for posts on this channel must therefore come from outside the channel,
            // while the red light and the Do Not Disturb bypass remain set.
            final NotificationChannel alertNotificationChannel = new NotificationChannel(ALERT_NOTIFICATION_CHANNEL_ID, messages.getAlertNotificationChannelName(), NotificationManager.IMPORTANCE_HIGH);
            alertNotificationChannel.enableVibration(false);
            alertNotificationChannel.setSound(null, null);
            alertNotificationChannel.enableLights(true);
            alertNotificationChannel.setLightColor(Color.RED);
            alertNotificationChannel.setBypassDnd(true);
            alertNotificationChannel.setShowBadge(false);
            alertNotificationChannel.setDescription(messages.getAlertNotificationDescription());

            // falls back to the default notification sound if the configured ringtone cannot be resolved
            Uri permissionRingtonePath = Settings.System.DEFAULT_NOTIFICATION_URI;
            try {
                // The configured permission-check ringtone is resolved to a path and parsed into a
                // Uri. Any exception is logged and leaves the default notification sound in place.
                permissionRingtonePath = Uri.parse(AndroidUtils.ensureCorrectFilePath(app.getConfiguration().getAndroidPermissionCheckRingtone(), getApplicationContext()));
            }catch(Exception e){
                log.error(e.getMessage(), e);
            }

            // The permission channel is high importance with vibration on and the resolved
            // ringtone as its sound.
            final NotificationChannel permissionNotificationChannel = new NotificationChannel(PERMISSION_NOTIFICATION_CHANNEL_ID, messages.getPermissionNotificationChannelName(), NotificationManager.IMPORTANCE_HIGH);
            permissionNotificationChannel.enableVibration(true);
            permissionNotificationChannel.setShowBadge(false);
            permissionNotificationChannel.setSound(permissionRingtonePath, null);
            permissionNotificationChannel.setDescription(messages.getPermissionNotificationDescription());

            // The ValviRo and route channels both follow the pattern of the main channel: low
            // importance, no vibration, no badge, with localized names and descriptions from
            // messages.
            final NotificationChannel valviroNotificationChannel = new NotificationChannel(LW_NOTIFICATION_CHANNEL_ID, messages.getValviroNotificationChannelName(), NotificationManager.IMPORTANCE_LOW);
            valviroNotificationChannel.enableVibration(false);
            valviroNotificationChannel.setShowBadge(false);
            valviroNotificationChannel.setDescription(messages.getValviroNotificationDescription());

            final NotificationChannel routesNotificationChannel = new NotificationChannel(ROUTE_NOTIFICATION_CHANNEL_ID, messages.getRouteNotificationChannelName(), NotificationManager.IMPORTANCE_LOW);
            routesNotificationChannel.enableVibration(false);
            routesNotificationChannel.setShowBadge(false);
            routesNotificationChannel.setDescription(messages.getRouteNotificationDescription());

            Uri updateRingtonePath = Settings.System.DEFAULT_NOTIFICATION_URI;
            try {
                updateRingtonePath = Uri.parse(AndroidUtils.ensureCorrectFilePath(app.getConfiguration().getAndroidPermissionCheckRingtone(), getApplicationContext()));
            }catch(Exception e){
                log.error(e.getMessage(), e);
            }
            // Unlike the other channels, the name "Update info" and the empty description are
            // literals rather than text from messages, so they are not localized.
            final NotificationChannel updateNotificationChannel = new NotificationChannel(APP_UPDATE_NOTIFICATION_CHANNEL_ID, "Update info", NotificationManager.IMPORTANCE_HIGH);
            updateNotificationChannel.enableVibration(true);
            updateNotificationChannel.setShowBadge(false);
            updateNotificationChannel.setSound(updateRingtonePath, null);
            updateNotificationChannel.setDescription("");

        // Deleting a channel id that was never created does nothing, so this call runs on every
        // start without any check.
        notificationManager.deleteNotificationChannel(BaseMobileClientApplication.APP_ID + ".chat");
        final NotificationChannel chatNotificationChannel = new NotificationChannel(CHAT_NOTIFICATION_CHANNEL_ID, "novaCHAT", NotificationManager.IMPORTANCE_HIGH);
        chatNotificationChannel.enableVibration(true);
        chatNotificationChannel.setDescription("");
        // The chat channel vibrates but has its sound set to null, and its name is a fixed
        // literal.
        chatNotificationChannel.setSound(null, null);

            Uri PTTRingtonePath = Settings.System.DEFAULT_NOTIFICATION_URI;
            try {
                // The PTT ring is a raw resource URI of the app package. If resolving it throws,
                // the default notification sound set just above remains.
                PTTRingtonePath = Uri.parse(AndroidUtils.ensureCorrectFilePath("android.resource://ch.welvemex.novaalert/raw/ptt_ring", getApplicationContext()));
            }catch(Exception e){
                log.error(e.getMessage(), e);
            }

            final NotificationChannel pttNotificationChannel = new NotificationChannel(PTT_CALL_NOTIFICATION_CHANNEL_ID, messages.getPttTitle(), NotificationManager.IMPORTANCE_HIGH);
            pttNotificationChannel.enableVibration(true);
            pttNotificationChannel.setDescription("");
            pttNotificationChannel.setSound(PTTRingtonePath, null);

            // The push group and its five channels are registered before the channels below.
            // Neither step depends on the other.
            UpdatePushNotificationChannels();

            // Register the channels with system, changes are ignored, if they already exist but can be changed in Settings as needed.
            notificationManager.createNotificationChannel(mainNotificationChannel);
            notificationManager.createNotificationChannel(alertNotificationChannel);
            notificationManager.createNotificationChannel(permissionNotificationChannel);
            notificationManager.createNotificationChannel(valviroNotificationChannel);
            notificationManager.createNotificationChannel(routesNotificationChannel);
            notificationManager.createNotificationChannel(chatNotificationChannel);
            notificationManager.createNotificationChannel(pttNotificationChannel);
            notificationManager.createNotificationChannel(updateNotificationChannel);
    }

    /**
     * Creates the push channel group and the five push channels. Each channel's sound, vibration
     * and Do Not Disturb bypass come from the user settings for its notification type. The system
     * keeps the sound and vibration of a channel that already exists, so changed settings only
     * take effect for channels not yet created.
     */
    private void UpdatePushNotificationChannels(){
        if(Build.VERSION.SDK_INT < 26)
            return;

            NotificationManager notificationManager = (NotificationManager) app.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            if(notificationManager == null){
                return; // nothing to do for us.
            }

        // The group is registered first, because UpdateNotificationChannel assigns each push
        // channel to it through setGroup.
        notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(PUSH_NOTIFICATION_CHANNEL_GROUP, messages.getPushNotificationTitle()));

        // Special and alarm push channels are high importance, normal and short use the default
        // importance, and quiet is low. These importances are fixed at creation time.
        final NotificationChannel pushSpecialNotificationChannel = new NotificationChannel(PUSH_NOTIFICATION_CHANNEL_SPECIAL, "Push Special", NotificationManager.IMPORTANCE_HIGH);
        UpdateNotificationChannel(IncommingAlert.NotificationType.SPECIAL, pushSpecialNotificationChannel);

        final NotificationChannel pushAlertNotificationChannel = new NotificationChannel(PUSH_NOTIFICATION_CHANNEL_ALERT, "Push Alarm", NotificationManager.IMPORTANCE_HIGH); // Alert
        UpdateNotificationChannel(IncommingAlert.NotificationType.ALARM, pushAlertNotificationChannel);

        final NotificationChannel pushNormalNotificationChannel = new NotificationChannel(PUSH_NOTIFICATION_CHANNEL_NORMAL, "Push Normal", NotificationManager.IMPORTANCE_DEFAULT); // Normal notification
        UpdateNotificationChannel(IncommingAlert.NotificationType.NORMAL, pushNormalNotificationChannel);

        final NotificationChannel pushShortNotificationChannel = new NotificationChannel(PUSH_NOTIFICATION_CHANNEL_SHORT, "Push Short", NotificationManager.IMPORTANCE_DEFAULT); // Short notification
        UpdateNotificationChannel(IncommingAlert.NotificationType.SHORT, pushShortNotificationChannel);

        final NotificationChannel pushQuietNotificationChannel = new NotificationChannel(PUSH_NOTIFICATION_CHANNEL_QUIET, "Push Quiet", NotificationManager.IMPORTANCE_LOW); // Quiet notification
        UpdateNotificationChannel(IncommingAlert.NotificationType.QUIET, pushQuietNotificationChannel);

        // The creation order differs from the construction order above, and nothing here depends
        // on either order.
        notificationManager.createNotificationChannel(pushNormalNotificationChannel);
        notificationManager.createNotificationChannel(pushAlertNotificationChannel);
        notificationManager.createNotificationChannel(pushSpecialNotificationChannel);

        notificationManager.createNotificationChannel(pushQuietNotificationChannel);
        notificationManager.createNotificationChannel(pushShortNotificationChannel);
    }

    /**
     * Copies the user's ringtone and vibration choice for one notification type onto a channel
     * that is not yet registered. On API 26 and later, calling it for an already created channel
     * has no effect on the system, because the caller must still pass the channel to
     * createNotificationChannel.
     */
    private void UpdateNotificationChannel(IncommingAlert.NotificationType ntype, NotificationChannel channel){
        if(Build.VERSION.SDK_INT < 26)
            return;

        final UserSettings userSettings = app.getUserSettings();

        String rings = null;
        boolean vibrate = false;
        boolean dnd = false;
        // Only ALARM and SPECIAL set dnd to true. Any type not covered by the switch keeps rings
        // null, vibrate false and dnd false.
        switch (ntype){
            case ALARM:
                final UserSettings.Notification alarmNotification = userSettings.getAlarmNotification();
                rings = alarmNotification.ringtone();
                vibrate = alarmNotification.shouldVibrate();
                dnd = true;
                break;
            case SHORT:
                final UserSettings.Notification shortNotification = userSettings.getShortNotification();
                rings = shortNotification.ringtone();
                vibrate = shortNotification.shouldVibrate();
                break;
            case QUIET:
                final UserSettings.Notification quietNotification = userSettings.getQuietNotification();
                rings = quietNotification.ringtone();
                vibrate = quietNotification.shouldVibrate();
                break;
            case NORMAL:
                final UserSettings.Notification normalNotification = userSettings.getNormalNotification();
                rings = normalNotification.ringtone();
                vibrate = normalNotification.shouldVibrate();
                break;
            case SPECIAL:
                final UserSettings.Notification specialNotification = userSettings.getSpecialNotification();
                rings = specialNotification.ringtone();
                vibrate = specialNotification.shouldVibrate();
                dnd = true;
                break;
        }

        // If resolving or parsing the ringtone throws, for example because of an unreadable
        // setting, the channel falls back to the system default notification sound instead of
        // being left without a sound.
        Uri ringtonePath = Settings.System.DEFAULT_NOTIFICATION_URI;
        try{
            // This call passes the service itself as the Context, whereas the fixed channels above
            // pass getApplicationContext().
            ringtonePath = Uri.parse(AndroidUtils.ensureCorrectFilePath(rings, this));
        } catch (Exception e) {
            // Only the exception message is logged here, without the stack trace that the other
            // ringtone fallbacks include.
            log.error("Failed to parse notification ringtone "+rings+"! - "+e.getMessage());
        }
        channel.setSound(ringtonePath, null);

        channel.enableVibration(vibrate);
        channel.setBypassDnd(dnd);
        channel.setGroup(PUSH_NOTIFICATION_CHANNEL_GROUP);
        // The description text is chosen per notification type by messages, so each of the five
        // push channels shows its own text in the system settings.
        channel.setDescription(messages.getPushChannelDescription(ntype));
    }

    /**
     * Makes the visible notifications match the pending list. Example: shownNotifications is {A,
     * B} and pending is {B, C}. The ghost copy starts as {A, B}, and B is removed from it while
     * the loop passes. C is shown because it is neither shown nor timed out. A is left in the
     * ghost list and gets cancelled.
     */
    protected void onPendingAlertsChanged(List<IncommingAlert> pendingAlerts)
    {
        numberOfUnnoticedAlarms = pendingAlerts.size();
        updateMainNotification(getConnectionStateUIInfo(getConnectionStatus()));

        // shown notifications that no longer belong to a pending alert
        List<IncommingAlert> ghostNotifications = new ArrayList<IncommingAlert>(shownNotifications);
        for (IncommingAlert alert : pendingAlerts) {
            ghostNotifications.remove(alert);
            // A pending alert that has already timed out is not shown again, but it is still
            // removed from the ghost list, so its notification is not cancelled here either.
            if (!shownNotifications.contains(alert) && !alert.isTimedOut()) {
                showNotificationFor(alert, false);
            }
        }

        for (IncommingAlert alert : ghostNotifications) {
            log.debug("cancelling ghostNotification with ID " + alert.getUniqueID());
            cancelNotification(alert);
        }
    }

    /**
     * The main notification is refreshed for every state change. Demo mode is switched off only
     * when three things hold together: the connection is CONNECTED, demo mode is active and the
     * master URI is not the demo one.
     */
    protected void onStateChanged(ConnectionStatus state)
    {
        updateMainNotification(getConnectionStateUIInfo(state));
        if (state == ConnectionStatus.CONNECTED && app.getConfiguration().isDemoModeActive()
                && !app.getConfiguration().isDemoMasterUri()) {
            app.getConfiguration().deactivateDemoMode();
        }
    }

    /**
     * Builds the collectors in this order: Wi-Fi, exactly one GPS collector, iBeacon when the
     * device supports it, manual, then NFC. The GPS choice is the fused service collector only
     * when Play services are available and the configuration asks for fused locations, and the
     * plain LocationManager collector otherwise. As a side effect it sets whichever GPS field
     * matches that choice.
     */
    protected List<ILocationCollector> createLocationCollectors()
    {
        List<ILocationCollector> collectors = new ArrayList<ILocationCollector>();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        collectors.add(new AndroidWifiLocationCollector(getApplicationContext(), wifiManager));

        if(isGooglePlayServicesAvailable(getApplicationContext())){

            if(app.getConfiguration().useFusedGpsLocations()){
                log.debug("GPSLocationCollector: Using fused location collector");
                gpsServiceCollector = new AndroidGPSLocationServiceCollector(getApplicationContext());
                collectors.add(gpsServiceCollector);
            } else {
                log.debug("GPSLocationCollector: Using GPS location Collector");
                gpsLocationCollecton = new AndroidGPSLocationCollector((LocationManager)getSystemService(Context.LOCATION_SERVICE));

                collectors.add(gpsLocationCollecton);
            }
        }
        else
        {
            log.debug("GPSLocationCollector: Using GPS location Collector");
            gpsLocationCollecton = new AndroidGPSLocationCollector((LocationManager)getSystemService(Context.LOCATION_SERVICE));
            collectors.add(gpsLocationCollecton);
        }

        // Beacon scanning is added only when AndroidIBeaconLocationCollector.isAvailable accepts
        // the package manager. Otherwise the list simply has one collector fewer.
        if (AndroidIBeaconLocationCollector.isAvailable(getPackageManager())) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            collectors.add(new AndroidIBeaconLocationCollector(getApplicationContext(), bluetoothManager));
        }

        collectors.add(new ManualLocationCollector(messages));

        // The NFC collector comes from getInstance, not from a constructor, so it is the shared
        // instance of that class rather than one created for this service.
        collectors.add(AndroidNfcLocationCollector.getInstance(getApplicationContext()));

        return collectors;
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available. Any other result code, such as missing,
     * disabled or update required, makes this return false, which selects the plain GPS collector.
     */
    public boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    /**
     * This reports only whether the reference is set, not PowerManager's own isHeld. It is false
     * before API 22 and after onDestroy has released the lock.
     */
    public boolean isKeepDeviceAwakeLockHeld(){
        return keepAwakeLock != null;
    }

    @Override
    public void onDestroy()
    {
        // The lock is released once and then nulled, so a repeated onDestroy does not release it a
        // second time.
        super.onDestroy();
        if(keepAwakeLock != null) {
            log.info("Releasing KeepAwake PartialWake Lock");
            keepAwakeLock.release();
            keepAwakeLock = null;
        }
    }


    /**
     * The chat and PTT queries and commands from here on pass straight through to the controller.
     * A CommunicationException thrown by the controller reaches the caller unchanged.
     */
    @Override
    public List<ChatChannel> getChatChannels(){
        return backgroundService.getChatChannels();
    }
    @Override
    public List<ChatChannel> getPttChannels(){
        return backgroundService.getPttChannels();
    }

    @Override
    public ChatChannel getChatChannel(int id){
        return backgroundService.getChatChannel(id);
    }

    @Override
    public ChatUser getChatUser(int id){
        return backgroundService.getChatUser(id);
    }

    @Override
    public List<ChatUser> getChatUsers(){
        return backgroundService.getChatUsers();
    }

    @Override
    public Map<ChatChannel, List<ChatMessage>> getAllUnreadMessages(){
        return backgroundService.getAllUnreadMessages();
    }

    @Override
    public Map<ChatChannel, List<ChatMessage>> getAllPttCalls(){
        return backgroundService.getAllPttCalls();
    }
    @Override
    public void clearAndRefreshChat() throws CommunicationException{
        backgroundService.clearAndRefreshChat();
    }

    @Override
    public void createChannel(String name, ChatChannelType type) throws CommunicationException{
        backgroundService.createChannel(name, type);
    }

    @Override
    public void muteChannel(ChatChannel channel, Date mutedTill) throws CommunicationException{
        backgroundService.muteChannel(channel, mutedTill);
    }

    @Override
    public void leaveChannel(ChatChannel channel) throws CommunicationException{
        backgroundService.leaveChannel(channel);
    }

    @Override
    public void inviteUsersToChannel(ChatChannel channel, List<ChatUser> users) throws CommunicationException{
        backgroundService.inviteUsersToChannel(channel, users);
    }

    @Override
    public void postMessage(ChatChannel channel, String message, ChatMessageType type) throws CommunicationException{
        backgroundService.postMessage(channel, message, type);
    }

    /**
     * The media post and re-send methods declare no checked exception, unlike the text message
     * methods around them.
     */
    @Override
    public void postMediaMessage(ChatChannel channel, String message, TriggerableAlertAttachment attachment){
        backgroundService.postMediaMessage(channel, message, attachment);
    }

    @Override
    public void reSendMediaMessage(ChatChannel channel, ChatMessage tempMsg, TriggerableAlertAttachment attachment){
        backgroundService.reSendMediaMessage(channel, tempMsg, attachment);
    }

    @Override
    public void deleteTempChat(ChatChannel chat){
        backgroundService.deleteTempChat(chat);
    }

    @Override
    public void removeTempMessage(ChatChannel chat, ChatMessage message){
        backgroundService.removeTempMessage(chat, message);
    }

    @Override
    public void reSendMessage(ChatChannel channel, ChatMessage message) throws CommunicationException{
        backgroundService.reSendMessage(channel, message);
    }

    @Override
    public void acknowledgeMessage(ChatChannel channel, int messageID) throws CommunicationException{
        backgroundService.acknowledgeMessage(channel, messageID);
    }

    @Override
    public void markLastMessagesAsRead(ChatChannel c){
        backgroundService.markLastMessagesAsRead(c);
    }

    @Override
    public void renameChat(ChatChannel chat, String name){
        backgroundService.renameChat(chat, name);
    }

    @Override
    public ChatChannel getAlertChat(String chatId) {
        return backgroundService.getAlertChat(chatId);
    }

    @Override
    public void removeMembers(ChatChannel chat, ArrayList<ChatUser> users){
        backgroundService.removeMembers(chat, users);
    }

    @Override
    public boolean getFileMustBeUploaded(String uniqueFileName){
        return backgroundService.getFileMustBeUploaded(uniqueFileName);
    }

    public boolean handleIndAlarmWithContinuingAlert(IncommingAlert alert){
        return backgroundService.handleIndAlarmWithContinuingAlert(alert);
    }
    public ContinuingAlert getContinuingAlert(String guid){
        return backgroundService.getContinuingAlert(guid);
    }
    public void setIdentity(String identity){
        backgroundService.setIdentity(identity);
    }
    public void setValviRoState(ValviRoState valviRoState) { backgroundService.setValviRoState(valviRoState); }
    public void alreadyAnsweredAlertAlsoAnsweredBy(AnsweredAlert alert, String[] userGroups)
    {
        backgroundService.alreadyAnsweredAlertAlsoAnsweredBy(alert, userGroups);
    }

    public void answerAutomatically(IncommingAlert potentialAlarm, boolean aknowledged){
        backgroundService.answerAutomatically(potentialAlarm, aknowledged);
    }
    public void abortPendingAlert(IncommingAlert pendingAlert) {
        backgroundService.abortPendingAlert(pendingAlert);
    }
    public void setContinuingAlert(String guid, ContinuingAlert alert){
        backgroundService.setContinuingAlert(guid, alert);
    }
    
    /**
     * The degradation getters read the controller's own state. The isDegraded and degradedMessage
     * fields of this class are a separate copy kept in sync only through the
     * updateServerDegradation event.
     */
    @Override
    public boolean isServerDegraded(){
        return backgroundService.isServerDegraded();
    }

    @Override
    public ServerDegradationSeverity getServerDegradationSeverity(){
        return backgroundService.getServerDegradationSeverity();
    }

    @Override
    public String getServerDegradationMessage(){
        return backgroundService.getServerDegradationMessage();
    }
    
    @Override
    public HistoryItem getHistoryItem(String alertId, boolean ignoreTimedOutStatus){
        return backgroundService.getHistoryItem(alertId, ignoreTimedOutStatus);
    }
    
    @Override
    public HistoryItem getSelfTriggeredHistoryItem(long timestamp){
        return backgroundService.getSelfTriggeredHistoryItem(timestamp);
    }

    @Override
    public List<TriggerableAlert> getTriggerableAlerts(){
        return backgroundService.getTriggerableAlerts();
    }
    
    @Override
    public List<Macro> getRunnableMacros(){
        return backgroundService.getRunnableMacros();
    }

    @Override
    public ArrayList<ActiveGroup> getActiveGroupsDefinition(){
        return backgroundService.getActiveGroupsDefinition();
    }
    
    @Override
    public boolean anyManuallyTriggerableMacro() {
        return backgroundService.anyManuallyTriggerableMacro();
    }
    
    /**
     * Extra listeners are registered next to bgEventListener on the same controller, so they
     * receive the same events independently of the UI hooks here.
     */
    @Override
    public void addBackgroundListener(BackgroundEventListener listener)
    {
        backgroundService.addBackgroundListener(listener);
    }

    @Override
    public List<ContinuingAlert> getContinuingAlerts(){
        return backgroundService.getContinuingAlerts();
    }

    @Override
    public void removeBackgroundListener(BackgroundEventListener listener)
    { backgroundService.removeBackgroundListener(listener); }

    @Override
    public List<IncommingAlert> getPendingAlerts()
    {
        return backgroundService.getPendingAlerts();
    }

    @Override
    public TriggerResponse triggerAlert(TriggerableAlert triggerableAlert, String message, long timestamp,
            Reference<String> guid, List<TriggerableAlertAttachment> attachments, List<String> onlyTheseGroups) throws CommunicationException {
        return backgroundService.triggerAlert(triggerableAlert, message, timestamp, guid, attachments, onlyTheseGroups);
    }
    
    @Override
    public void uploadFileBulk(InputStream data, String fileName, IStoppableProgress progress, AttachmentType attachmentType)
    {
        backgroundService.uploadFileBulk(data, fileName, progress, attachmentType);
    }

    @Override
    public File downloadFile(String fileName, IProgress progress, AttachmentType attachmentType) throws CommunicationException
    {
        return backgroundService.downloadFile(fileName, progress, attachmentType);
    }

    @Override
    public void downloadAlertAttachment(Attachment attachment, File tempFile, IProgress progress)
            throws Exception
    {
        backgroundService.downloadAlertAttachment(attachment, tempFile, progress);
    }
    
    @Override
    public void downloadLocalization(LocalizationRequest localizationRequest, IProgress progress) throws Exception {
        backgroundService.downloadLocalization(localizationRequest, progress);
    }

    /**
     * The AtomicBoolean is handed on as the same object, so the caller can set it from another
     * thread while the download is running.
     */
    @Override
    public void downloadHttpFile(Attachment attachment, File tempFile, IProgress progress,
                                 AtomicBoolean isCancelled) throws Exception {
        backgroundService.downloadHttpFile(attachment, tempFile, progress, isCancelled);
    }

    @Override
    public void openAlarmReportFor(SelfTriggeredAlert alarm)
    {
        backgroundService.openAlarmReportFor(alarm);
    }
    
    @Override
    public boolean executeValviRoMacro(String guid, Map<String, String> contextVariables) throws Exception {
        return backgroundService.executeValviRoMacro(guid, contextVariables);
    }

    @Override
    public GPSLocation getLastGPSLocation() {
        return backgroundService.getLastGPSLocation();
    }

    @Override
    public void addNotConnectedNotificationEnabler(NotConnectedNotificationEnabler enabler)
    {
        backgroundService.addNotConnectedNotificationEnabler(enabler);
    }

    @Override
    public void removeNotConnectedNotificationEnabler(NotConnectedNotificationEnabler enabler)
    {
        backgroundService.removeNotConnectedNotificationEnabler(enabler);
    }

    @Override
    public void pauseNotConnectedNotification(){
        backgroundService.pauseNotConnectedNotification();
    }

    @Override
    public void resumeNotConnectedNotification(){
        backgroundService.resumeNotConnectedNotification();
    }

    @Override
    public void ensureGPSEnabled()
    {
        backgroundService.ensureGPSEnabled();
    }

    @Override
    public void ensureNFCEnabled()
    {
        backgroundService.ensureNFCEnabled();
    }

    /**
     * Returns the GPS collector that matches the current settings and stops the one that does not.
     * Example: Play services are available, fused locations are enabled and a plain collector is
     * passed in. The plain collector is shut down, a service collector is created and linked if
     * the field was null, and that collector is returned. If the passed collector already has the
     * wanted type, it is returned unchanged without any shutdown.
     */
    @Override
    public ILocationCollector updateGpsLocationCollector(ILocationCollector locationCollector)
    {
        if (isGooglePlayServicesAvailable(getApplicationContext()) && app.getConfiguration().useFusedGpsLocations()) {
            if (locationCollector instanceof AndroidGPSLocationServiceCollector) {
                return locationCollector;
            }
            log.debug("GPSLocationCollector: Update - Using fused location collector");
            if (gpsLocationCollecton != null) {
                gpsLocationCollecton.shutdown();
            }
            if (gpsServiceCollector == null) {
                // This branch passes the service as the Context, whereas createLocationCollectors
                // passes the application context. setBackgroundService is called only on a newly
                // created instance, because one that already exists was linked at creation.
                gpsServiceCollector = new AndroidGPSLocationServiceCollector(this);
                gpsServiceCollector.setBackgroundService(this);
            }
            return gpsServiceCollector;
        }

        // When fused locations are not selected, the passed collector is kept if it is already the
        // plain GPS type. Otherwise the service collector is shut down and the plain one is
        // created on demand.
        if (locationCollector instanceof AndroidGPSLocationCollector) {
            return locationCollector;
        }
        log.debug("GPSLocationCollector: Update - Using GPS location collector");
        if (gpsServiceCollector != null) {
            gpsServiceCollector.shutdown();
        }
        if (gpsLocationCollecton == null) {
            gpsLocationCollecton = new AndroidGPSLocationCollector((LocationManager) getSystemService(Context.LOCATION_SERVICE));
            gpsLocationCollecton.setBackgroundService(this);
        }
        return gpsLocationCollecton;
    }

    /**
     * Implemented by the concrete service. onCreate calls createWatchController only when Google
     * Play services are available. It then calls initializeValviro, initializeRouteController,
     * ensureBtAlertButtonManagerRunning, updateShortcuts and startBackgroundServiceInForeground,
     * in that order.
     */
    protected abstract void chatPushToTalkMessageReceived(ChatMessage message, int channelId);
    /**
     * onConfigChanged receives only the device-configuration flag from the configChanged event.
     * The user and terminal flags are not passed on.
     */
    protected abstract void onConfigChanged(boolean reallyChanged);
    protected abstract void clearAppStorageAndShutdown();
    protected abstract void createWatchController();
    /**
     * Maps a connection status to the ConnectionState handed to updateMainNotification. It is
     * called for the current status from onCreate in demo mode, from onPendingAlertsChanged and
     * from onStateChanged.
     */
    protected abstract ConnectionState getConnectionStateUIInfo(ConnectionStatus state);
    /**
     * Both calls from this class pass false for forceSound: one for a new incoming alert, and one
     * for a pending alert that is shown but had no notification yet.
     */
    protected abstract void showNotificationFor(IncommingAlert alert, boolean forceSound);
    protected abstract void showNotificationForNovaChat();
    protected abstract void showPttCall();
    protected abstract void updateMainNotification(ConnectionState connectionText);
    protected abstract void degradationChanged(ServerDegradation serverDegradation);
    protected abstract void updateShortcuts();
    protected abstract void newIncomingAlert(IncommingAlert alert);
    protected abstract void updatedBadge();
    protected abstract void onMissedAlerts(int amount);
    /**
     * Called at the end of the task that resetConfiguration hands to Threading.executeAsync, after
     * the controller reset and after the certificates have been cleared.
     */
    protected abstract void onResetConfiguration();
    protected abstract void startBackgroundServiceInForeground();
    public abstract void setValviroController(AbstractValviroController valviroController);
    protected abstract void initializeValviro();
    protected abstract void initializeRouteController();
    public abstract boolean isPanicButtonEnabled();
    protected abstract void ensureBtAlertButtonManagerRunning();

    @Override
    public void abortNotification(IncommingAlert pending)
    {
        backgroundService.abortNotification(pending);

    }

    @Override
    public void removeContinuingAlert(String guid)
    {
        backgroundService.removeContinuingAlert(guid);

    }

    @Override
    public void removeContinuingAlerts(List<ContinuingAlert> toBeRemoved)
    {
        backgroundService.removeContinuingAlerts(toBeRemoved);

    }

    @Override
    public IStatisticsReporter getStatisticsReporter()
    {
        return backgroundService.getStatisticsReporter();
    }

    @Override
    public void newErrorOccured(ResolvableError resolvableError)
    {
        backgroundService.newErrorOccured(resolvableError);

    }

    @Override
    public void answerAlert(IncommingAlert incommingAlert, AlertReaction reaction, boolean aknowledgeOnly)
            throws CommunicationException
    {
        backgroundService.answerAlert(incommingAlert, reaction, aknowledgeOnly);

    }

    @Override
    public AlarmReport getAlertReport(String alarmId) throws CommunicationException
    {
        return backgroundService.getAlertReport(alarmId);
    }

    /**
     * Unlike the private startApp, this runs the controller's reconnect on the caller's thread and
     * returns its result, so calling it from the main thread blocks until the reconnect returns.
     */
    @Override
    public boolean reconnect(LogoutReason reason)
    {
        return backgroundService.reconnect(reason);
    }

    @Override
    public boolean isConnected()
    {
        return backgroundService.isConnected();
    }

    /**
     * The background flag is passed to the controller together with the credentials. This service
     * keeps no copy of any of these values.
     */
    @Override
    public void changeUserData(String username, String password, String identity, boolean debugMode, boolean background) {
        backgroundService.changeUserData(username, password, identity, debugMode, background);
    }
    
    @Override
    public void  changeDnDRestriction(boolean restricted) {
        backgroundService.changeDnDRestriction(restricted);
    }

    @Override
    public void changeWhitelistAutoRevokePermissionsRestriction(boolean restricted) {
        backgroundService.changeWhitelistAutoRevokePermissionsRestriction(restricted);
    }

    @Override
    public void muteNotification(IncommingAlert alert)
    {
        backgroundService.muteNotification(alert);
    }

    @Override
    public void alertTimedOut(IncommingAlert alert)
    {
        backgroundService.alertTimedOut(alert);

    }

    @Override
    public ConnectionStatus getConnectionStatus()
    {
        return backgroundService.getConnectionStatus();
    }

    @Override
    public List<ConnectionError> getLastConnectFailureReasons(){
        return backgroundService.getLastConnectFailureReasons();
    }

    @Override
    public void cancelNotification(IncommingAlert pending)
    {
        backgroundService.cancelNotification(pending);

    }

    @Override
    public void pauseConnectionMonitor()
    {
        backgroundService.pauseConnectionMonitor();

    }

    public void resumeConnectionMonitor() {
        backgroundService.resumeConnectionMonitor();
    }


    @Override
    public void addUnsucessfulTriggeration(TriggerableAlert alert, String description) {
        backgroundService.addUnsucessfulTriggeration(alert, description);
    }

    @Override
    public RoutesUIState getRoutesState()
    {
        return backgroundService.getRoutesState();
    }

    @Override
    public RouteActionResult startRoute(Route chosenRoute)
    {
        return backgroundService.startRoute(chosenRoute);
    }

    @Override
    public RouteActionResult stopRoute(Route chosenRoute){
        return backgroundService.stopRoute(chosenRoute);
    }

    @Override
    public RouteActionResult resumeRoute(Route chosenRoute){
        return backgroundService.resumeRoute(chosenRoute);
    }
    
    @Override
    public void confirmRouteFinished()
    {
        backgroundService.confirmRouteFinished();
    }

    @Override
    public boolean isRouteCheckpointMissedAlarm()
    {
        return backgroundService.isRouteCheckpointMissedAlarm();
    }
    
    @Override
    public boolean isRouteFinished()
    {
        return backgroundService.isRouteFinished();
    }
    
    @Override
    public boolean isValviRoAlarmActive()
    {
        return backgroundService.isValviRoAlarmActive();
    }

    @Override
    public void clearLastManualOrQROrNFCLocation() {
        backgroundService.clearLastManualOrQROrNFCLocation();
    }

    @Override
    public void triggerMacroOnLocation(LocationType type, ILocationCollector.ILocation location)
    {
        backgroundService.triggerMacroOnLocation(type, location);
    }

    public void notifyUserMacroFailed()
    {
        backgroundService.notifyUserMacroFailed();
    }

    @Override
    public void notifyUserMacroSuccess(String message)
    {
        backgroundService.notifyUserMacroSuccess(message);
    }

    @Override
    public void setCurrentLocation(ILocationCollector.ILocation location, LocationUpdateReason reason) {
        backgroundService.setCurrentLocation(location, reason);
    }

    @Override
    public List<HistoryItem> getHistoryItems() {
        return backgroundService.getHistoryItems();
    }

    @Override
    public void clearHistoryItems() {
        backgroundService.clearHistoryItems();
    }

    @Override
    public void registeredButtonPressedInTestMode(IBluetoothDevice beacon, boolean low) {
        backgroundService.registeredButtonPressedInTestMode(beacon, low);
    }

    @Override
    public void btLossDetectionChangedInTestMode() {
        backgroundService.btLossDetectionChangedInTestMode();
    }

    @Override
    public void setLastVisibleButtons(List<BtLeButton> beacons) {
        backgroundService.setLastVisibleButtons(beacons);
    }

    public List<BtLeButton> getLastVisibleButtons() {
        return backgroundService.getLastVisibleButtons();
    }

    @Override
    public boolean hasActiveCall()
    {
        return backgroundService.hasActiveCall();
    }
    
    @Override
    public boolean hasOngoingCall()
    {
        return backgroundService.hasOngoingCall();
    }

    @Override
    public void makeValviRoCall() {
        backgroundService.makeValviRoCall();
    }

    @Override
    public TriggerResponse sendSMSFallback(TriggerableAlert alert, long timestamp, String phoneNumberReference)
    {
        return backgroundService.sendSMSFallback(alert, timestamp, phoneNumberReference);
    }

    @Override
    public boolean isSMSFallbackAvailable()
    {
        return backgroundService.isSMSFallbackAvailable();
    }

    @Override
    public RouteActionResult extendRouteCheckpointTime(Route chosenRoute, RouteCheckpoint checkpoint, int minutes)
    {
        return backgroundService.extendRouteCheckpointTime(chosenRoute, checkpoint, minutes);
    }

    @Override
    public RouteActionResult confirmRouteCheckpoint(Route chosenRoute, RouteCheckpoint checkpoint, boolean final_)
    {
        return backgroundService.confirmRouteCheckpoint(chosenRoute, checkpoint, final_);
    }

    @Override
    public RouteActionResult addRouteReport(String description, String locationDescription, InputStream data, long dataLength)
    {
        return backgroundService.addRouteReport(description, locationDescription, data, dataLength);
    }

    @Override
    public void uploadRouteReportImage(RouteReport report, InputStream data, long dataLength)
    {
        backgroundService.uploadRouteReportImage(report, data, dataLength);
    }


    /**
     * The answer comes from the controller alone. This service adds no check of its own, for
     * example on the wake lock or on shown notifications.
     */
    @Override
    public boolean canShutdownSafely()
    {
        return backgroundService.canShutdownSafely();
    }

    @Override
    public boolean isRouteActive()
    {
        return backgroundService.isRouteActive();
    }

    @Override
    public boolean sendLocationImmediatelly(ILocation location, LocationUpdateReason reason) {
        return backgroundService.sendLocationImmediatelly(location, reason);
    }

    @Override
    public boolean isPanicButtonAddOnInstalled()
    {
        return backgroundService.isPanicButtonAddOnInstalled();
    }

    @Override
    public void openInstallPanicButtonAddOnDialog()
    {
        backgroundService.openInstallPanicButtonAddOnDialog();
    }

    @Override
    public void initializeRouteService()
    {
        backgroundService.initializeRouteService();
    }

    @Override
    public void triggerDirectAlert(TriggerableAlert triggerableAlert)
    {
        backgroundService.triggerDirectAlert(triggerableAlert);
    }

    @Override
    public void initiateCall(String emergencyPhoneNumber) {
        backgroundService.initiateCall(emergencyPhoneNumber);
    }

    /**
     * Two overloads: one takes an alert type, a trigger source and a delay, the other takes a
     * specific triggerable alert and a description. Both hand the ITriggerStateListener to the
     * controller unchanged.
     */
    @Override
    public void triggerBackgroundAlert(BackgroundAlertType alertType, BackgroundTriggerSourceType triggerSourceType, long timestamp, long delay, ITriggerStateListener triggerStateListener) {
        this.backgroundService.triggerBackgroundAlert(alertType, triggerSourceType, timestamp, delay, triggerStateListener);
    }

    @Override
    public void triggerBackgroundAlert(TriggerableAlert triggerableAlert, BackgroundAlertType alertType, String description, long timestamp, ITriggerStateListener triggerStateListener) {
        this.backgroundService.triggerBackgroundAlert(triggerableAlert, alertType, description, timestamp, triggerStateListener);
    }

    @Override
    public void clearContinuingAlerts() {
        this.backgroundService.clearContinuingAlerts();
    }

    @Override
    public MacroResult runMacro(Macro macro, Map<String, String> contextVariables) {
        return backgroundService.runMacro(macro, contextVariables);
    }

    @Override
    public AlertListSearchResult runAlertListSearchResult(String searchCriteria) {
        return backgroundService.runAlertListSearchResult(searchCriteria);
    }


    @Override
    public ValviRoState getValviRoState()
    {
        return backgroundService.getValviRoState();
    }

    @Override
    public void ensureValviRoSupervisionStarted(ValviroStartReason reason, boolean resparkOnly)
    {
        this.backgroundService.ensureValviRoSupervisionStarted(reason, resparkOnly);
    }

    @Override
    public void stopValviRoSupervision(){
        backgroundService.stopValviRoSupervision();
    }

    /**
     * The ManualResetEvent is passed through, so the caller can wait on it for the scans to
     * finish. The returned set lists the location types for which scans were started.
     */
    @Override
    public EnumSet<LocationType> initiateScansForNewLocations(boolean ignoreMinWaitTime, ManualResetEvent waitEvent, LocationUpdateReason reason)
    {
        return backgroundService.initiateScansForNewLocations(ignoreMinWaitTime, waitEvent, reason);
    }
    
    @Override
    public WifiLocation getLastWIFILocation(){
        return backgroundService.getLastWIFILocation();
    }

    @Override
    public ManualLocation getLastManualLocation() {
        return backgroundService.getLastManualLocation();
    }

    @Override
    public NfcLocation getLastNfcLocation() {
        return backgroundService.getLastNfcLocation();
    }

    @Override
    public QRCodeLocation getLastQRCodeLocation() {
        return backgroundService.getLastQRCodeLocation();
    }

    @Override
    public BeaconLocation getLastBeaconLocation() {
        return backgroundService.getLastBeaconLocation();
    }

    @Override
    public SelfTriggeredAlert getLastSelfTriggeredAlert()
    {
        return backgroundService.getLastSelfTriggeredAlert();
    }

    @Override
    public String getCurrentNovaAlertAddress() {
        return backgroundService.getCurrentNovaAlertAddress();
    }

    @Override
    public ConnectionInformation getConnectionInformation(){
        return backgroundService.getConnectionInformation();
    }

    @Override
    public void onValviroRoutesStateChanged(boolean paused){
        backgroundService.onValviroRoutesStateChanged(paused);
    }

    @Override
    public boolean isValviRoRunning() {
        return backgroundService.isValviRoRunning();
    }

    @Override
    public void ensureLocalNotConnectedAlarmNotifying(IncommingAlert.NotificationType ntype) {
        backgroundService.ensureLocalNotConnectedAlarmNotifying(ntype);
    }

    @Override
    public void showSmsAlert(String key, String value) {
        backgroundService.showSmsAlert(key, value);
    }

    @Override
    public List<ServerDegradation> getServerDegradations()
    {
        return backgroundService.getServerDegradations();
    }

    @Override
    public boolean isNotificationTypeIntense(IncommingAlert.NotificationType type) {
        return backgroundService.isNotificationTypeIntense(type);
    }

    @Override
    public void moveLocalAlarmToHistory(String guid){
        backgroundService.moveLocalAlarmToHistory(guid);
    }

    @Override
    public Map<LocationType, ILocationCollector.ILocation> getLastLocationsFor(EnumSet<LocationType> types) {
        return backgroundService.getLastLocationsFor(types);
    }

    @Override
    public ILocationCollector.ILocation scanForNewLocation(LocationType type, LocationUpdateReason locationReason) {
        return backgroundService.scanForNewLocation(type, locationReason);
    }

    @Override
    public ILocationCollector getLocationCollector(LocationType type) {
        return backgroundService.getLocationCollector(type);
    }
    @Override
    public void startBtLossDetectionTest() {
        backgroundService.startBtLossDetectionTest();
    }
    @Override
    public void stopBtLossDetectionTest()  {
        backgroundService.stopBtLossDetectionTest();
    }

    @Override
    public long getBtLossDetectionTestTimeLeft() {
        return backgroundService.getBtLossDetectionTestTimeLeft();
    }

    @Override
    public int getLastBtLossDetectionBatteryLvl() {
        return backgroundService.getLastBtLossDetectionBatteryLvl();
    }

    @Override
    public IncommingAlert getIncommingAlertByServerGuid(String serverGuid) {
        return backgroundService.getIncommingAlertByServerGuid(serverGuid);
    }

    @Override
    public HistoryItem getHistoryAlertByGroupAlarmId(String groupAlarmId) {
        return backgroundService.getHistoryAlertByGroupAlarmId(groupAlarmId);
    }

    @Override
    public IncommingAlert getIncommingAlertByGroupAlarmId(String groupAlarmId) {
        return backgroundService.getIncommingAlertByGroupAlarmId(groupAlarmId);
    }

    @Override
    public void removeHistoryItems(List<HistoryItem> items) {
        backgroundService.removeHistoryItems(items);
    }

    @Override
    public void changeLanguage(String lang) {
        backgroundService.changeLanguage(lang);
    }

    @Override
    public void onLocationChanged() {
        backgroundService.onLocationChanged();
    }

    @Override
    public boolean canEnterManualLocation() {
        return backgroundService.canEnterManualLocation();
    }

    @Override
    public List<Beacon> getRegisteredButtons() {
        return backgroundService.getRegisteredButtons();
    }

    @Override
    public Beacon getRegisteredLossDetection() {
        return backgroundService.getRegisteredLossDetection();
    }

    @Override
    public BtLeButton getRegisteredBtAlertButton() {
        return backgroundService.getRegisteredBtAlertButton();
    }

    @Override
    public void registerButton(Beacon button) {
        backgroundService.registerButton(button);
    }

    @Override
    public void registerLossDetection(Beacon button){
        backgroundService.registerLossDetection(button);
    }

    @Override
    public void deregisterLossDetection(Beacon button) {
        backgroundService.deregisterLossDetection(button);
    }

    @Override
    public void updateLossDetection(Beacon button) {
        backgroundService.updateLossDetection(button);
    }

    @Override
    public void deregisterButton(Beacon button) {
        backgroundService.deregisterButton(button);
    }

    @Override
    public void setBtLossDetectionActivated(boolean activated) {
        backgroundService.setBtLossDetectionActivated(activated);
    }

    @Override
    public boolean isLossDetectionActivated() {
        return backgroundService.isLossDetectionActivated();
    }

    @Override
    public void registerBtAlertButton(BtLeButton button) {
        backgroundService.registerBtAlertButton(button);
    }

    @Override
    public void unRegisterBtAlertButton() {
        backgroundService.unRegisterBtAlertButton();
    }

    @Override
    public void updateRegisteredBtAlertButtonBatteryLevel(int batteryBasisPoint, long timeReported) {
        backgroundService.updateRegisteredBtAlertButtonBatteryLevel(batteryBasisPoint, timeReported);
    }

    @Override
    public void updateRegisteredBtAlertButtonConnectionState(boolean connected) {
        backgroundService.updateRegisteredBtAlertButtonConnectionState(connected);
    }

    public void setBtAlertButtonActivated(boolean activated){
        backgroundService.setBtAlertButtonActivated(activated);
    }

    public boolean getBtAlertButtonActivated(){
        return backgroundService.getBtAlertButtonActivated();
    }
    
    /**
     * Sets the controller's flag for the Bluetooth location scan. getOverrideBluetoothLocationScan
     * reads the same flag back from the controller.
     */
    public void setOverrideBluetoothLocationScan(boolean scanDisabled) {
        this.backgroundService.setOverrideBluetoothLocationScan(scanDisabled);
    }

    /**
     * Network handover is decided by the controller. Both socket factories and the two flags are
     * passed on unchanged.
     */
    @Override
    public void maybeHandover(NetworkType networkType, SocketFactory socketFactory, SocketFactory socketFactoryFallback,
            boolean newFallback, boolean initialHandover) {
        this.backgroundService.maybeHandover(networkType, socketFactory, socketFactoryFallback, newFallback,
                initialHandover);

    }

    @Override
    public InetAddress getCurrentConnectedInetAddress() {

        return this.backgroundService.getCurrentConnectedInetAddress();
    }

    @Override
    public boolean getOverrideBluetoothLocationScan(){
        return backgroundService.getOverrideBluetoothLocationScan();
    }

    /**
     * The HashMap is handed over as the same reference, so later changes made by the caller are
     * visible to the controller as well.
     */
    @Override
    public void setProgressingButtons(HashMap<String, Long> buttons){backgroundService.setProgressingButtons(buttons);}

    @Override
    public HashMap<String, Long> getProgressingButtons(){
        return backgroundService.getProgressingButtons();
    }

    @Override
    public void triggerGPSSCan(long timeout, long interval){
        backgroundService.triggerGPSSCan(timeout, interval);
    }

    @Override
    public void chatMessageUpdate(ChatMessage message){backgroundService.chatMessageUpdate(message);}

    @Override
    public void currentlyTalkingPTTUsersChanged(List<ChatUser> users){backgroundService.currentlyTalkingPTTUsersChanged(users);}

    @Override
    public void reportManualReconnect(){backgroundService.reportManualReconnect();}

    @Override
    public List<DebugConnectionData> getDebugConnectionData() {
        return backgroundService.getDebugConnectionData();
    }

    @Override
    public LocalizationRequest getLastLocalizationRequest() {
        return backgroundService.getLastLocalizationRequest();
    }

    @Override
    public void updateLastLocalizationRequest(LocalizationRequest localizationRequest) {
        backgroundService.updateLastLocalizationRequest(localizationRequest);
    }

    @Override
    public boolean isLocalizationSupported() {
        return backgroundService.isLocalizationSupported();
    }

    @Override
    public boolean isAttachmentPreambleSupported(byte preambleSupported){return backgroundService.isAttachmentPreambleSupported(preambleSupported);}

    @Override
    public boolean isUploadSupported(AttachmentType attachmentType){return backgroundService.isUploadSupported(attachmentType);}

    /**
     * The flag is read from the application. Both setWelcomeScreenActivated and onUserDataChanged
     * write it there.
     */
    @Override
    public boolean showWelcomeScreen(){
        return app.isWelcomeScreenActivated();
    }

    /**
     * Returns early when the flag already has the requested value, so the controller is told only
     * about real changes. The application is updated before the controller.
     */
    @Override
    public void setWelcomeScreenActivated(boolean welcomeScreenActivated){
        if (welcomeScreenActivated == app.isWelcomeScreenActivated()) return;
        log.debug((welcomeScreenActivated ? "Activate" : "Deactivate") + " welcome screen");
        app.setWelcomeScreenActivated(welcomeScreenActivated);
        backgroundService.setWelcomeScreenActivated(welcomeScreenActivated);
    }

    /**
     * The welcome screen is switched on at once on the caller's thread. The reset steps that
     * follow run as one task given to Threading.executeAsync, in this order: controller reset,
     * permission-check state, empty strings stored as the server and client certificates,
     * certificate reset through ConfigFileHelper, and finally the onResetConfiguration hook.
     */
    @Override
    public void resetConfiguration() {
        log.warn("Reset configurations");
        setWelcomeScreenActivated(true);
        Threading.executeAsync("Reset config", () -> {
            backgroundService.resetConfiguration();
            app.getConfiguration().setPermissionCheckState(-2);
            app.getConfiguration().setServerCertificate("");
            app.getConfiguration().setClientCertificate("");
            ConfigFileHelper.resetCertificates();

            onResetConfiguration();
        });
    }
    @Override
    public void setShortcutVoiceRecordActive(boolean activate){
        backgroundService.setShortcutVoiceRecordActive(activate);
    }

    @Override
    public void sendAttachmentUploadNotSupported(){backgroundService.sendAttachmentUploadNotSupported();}

    /**
     * Changes only the application's flag and never calls the controller. This avoids handing the
     * change back to the controller, which is where this callback comes from.
     */
    public void onUserDataChanged(boolean welcomeScreenActive){
        app.setWelcomeScreenActivated(welcomeScreenActive);
    }

    /**
     * The boolean result of the controller is returned unchanged. This class does not touch the
     * stored configuration here.
     */
    @Override
    public boolean changeCertificates(String serverCertPath, String clientCertPath){
        return backgroundService.changeCertificates(serverCertPath, clientCertPath);
    }

    @Override
    public void abortAlerting(SelfTriggeredAlert selfTriggeredAlert, ITriggerStateListener listener) {
        backgroundService.abortAlerting(selfTriggeredAlert, listener);
    }

    @Override
    public boolean isAlerting(SelfTriggeredAlert selfTriggeredAlert) {
        return backgroundService.isAlerting(selfTriggeredAlert);
    }

    /**
     * Plain mutable holder filled by getConnectionStateUIInfo and read by updateMainNotification.
     * Its fields are public and carry no defaults beyond Java's zero and null.
     */
    public static class ConnectionState
    {
        public int colorId;
        public int iconId;
        public String text;
        public int whiteIconId;
    }
}
