package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.xml.entities.IndAlarm;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelType;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType;
import ch.welvemex.mobile.common.ConnectionInformation;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.LocalisationController;
import ch.welvemex.mobile.controller.localisation.ManualLocation;
import ch.welvemex.mobile.controller.localisation.NfcLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.localisation.WifiLocation;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.ServerDegradation;
import ch.welvemex.mobile.domain.TriggerableAlertAttachment;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Base for the platform background service. It keeps pending alerts, history, local alarms and the
 * state of the Bluetooth loss-detection beacon, and hands location and chat calls on to their
 * controllers.
 */
public abstract class BackgroundService implements IBackgroundService {

    private final static Logger log = LoggerFactory.getLogger(BackgroundService.class);

    protected List<HistoryItem> historyItems = new ArrayList<HistoryItem>();



    protected List<IncommingAlert> pendingAlerts;
    @Deprecated
    private SelfTriggeredAlert lastSelfTriggeredAlert;


    private MessageProvider msg;
    private Configuration config;
    protected ICommunicationController com;
    private LocalisationController localisationController;
    private NotConnectedNotificator notConnectedNotificator;


    private final ChatController chatController;


    private List<ServerDegradation> serverDegradations = new ArrayList<ServerDegradation>();

    @Override
    public EnumSet<ILocationCollector.LocationType> initiateScansForNewLocations(boolean isReferenceLocation,
                                                                        final ManualResetEvent immediateLocationScanDoneEvent,
                                                                        final LocationUpdateReason updateReason) {
        // The scan runs on a background thread, so this method returns the configured collector
        // set at once, before any result exists.
        log.info("LocationData: Scanning for LocationNow (" + updateReason.name() + ")...");
        final EnumSet<ILocationCollector.LocationType> configuredLocationProviders = config.getEnabledLocationCollectors();
        Threading.executeAsync("initiateScansForNewLocations", new Runnable() {
            @Override
            public void run() {
                log.info("LocationData: Start scanning with : " + configuredLocationProviders);
                long start = Timing.currentMilliseconds();
                Map<ILocationCollector.LocationType, ILocationCollector.ILocation> locations = localisationController.scanForImmediateLocation(updateReason, configuredLocationProviders.toArray(new ILocationCollector.LocationType[0]));
                log.info("LocationData: Got result for " + updateReason.name() + " after " + (Timing.currentMilliseconds() - start) + "ms : " + locations.values());
                // The event is optional. It is set after the scan but before the location data is
                // sent, so a waiter can go on while the send is still running.
                if (immediateLocationScanDoneEvent != null) {
                    immediateLocationScanDoneEvent.set();
                }
                sendLocationDataToNovaAlert(updateReason);

            }
        });
        return configuredLocationProviders;
    }




    @Override
    public WifiLocation getLastWIFILocation() {
        // When WiFi scanning is off this returns null, even if the collector still holds an older
        // location. The instanceof check also turns a missing location into null.
        if (!config.isWifiScanEnabled()) {
            return null;
        }
        ILocationCollector.ILocation location = localisationController.getLastLocationFor(ILocationCollector.LocationType.WIFI);
        return (location instanceof WifiLocation) ? (WifiLocation) location : null;
    }

    @Override
    public ManualLocation getLastManualLocation() {
        // Any one of the three manual entry modes is enough to expose the last manual location.
        if (!(config.hasManualLocationEntry("ANYTIME") || config.hasManualLocationEntry("IF_VALVIRO") || config.hasManualLocationEntry("BEFORE_UNSUPERVISED"))) {
            return null;
        }

        ILocationCollector.ILocation location = localisationController.getLastLocationFor(ILocationCollector.LocationType.MANUAL);
        return (location instanceof ManualLocation) ? (ManualLocation) location : null;

    }

    @Override
    public NfcLocation getLastNfcLocation() {
        if (!config.isNfcScanEnabled()) {
            return null;
        }
        ILocationCollector.ILocation location = localisationController.getLastLocationFor(ILocationCollector.LocationType.NFC);
        return (location instanceof NfcLocation) ? (NfcLocation) location : null;
    }

    @Override
    public QRCodeLocation getLastQRCodeLocation() {
        if (!config.isQRCodeLocalisationEnabled()) {
            return null;
        }
        ILocationCollector.ILocation location = localisationController.getLastLocationFor(ILocationCollector.LocationType.QRCODE);
        return (location instanceof QRCodeLocation) ? (QRCodeLocation) location : null;
    }

    @Override
    public BeaconLocation getLastBeaconLocation() {
        // overrideBtScan lets a beacon location be returned even while BT scanning is disabled in
        // the configuration.
        if (!config.isBTScanEnabled() && !overrideBtScan) {
            log.debug("Not returning a location because we are inactive");
            return null;
        }
        ILocationCollector.ILocation location = localisationController.getLastLocationFor(ILocationCollector.LocationType.BTLE);
        return (location instanceof BeaconLocation) ? (BeaconLocation) location : null;
    }


    @Override
    public SelfTriggeredAlert getLastSelfTriggeredAlert() {
        return lastSelfTriggeredAlert;
    }



    @Override
    public String getCurrentNovaAlertAddress() {
        return com.getCurrentNovaAlertAddress();
    }

    @Override
    public ConnectionInformation getConnectionInformation() {
        return com.getConnectionInformation();
    }

    @Override
    public void onValviroRoutesStateChanged(boolean isRunningValviroRoute) {
        // The notificator gets the current acoustic config before the location task is updated for
        // the new lone-worker state.
        notConnectedNotificator.updateConfig(config.getAccusticNotificationConfig());
        updateLocationInfoTask(isRunningValviroRoute);
    }


    /**
     * Local alarms get a server GUID of alarmID plus the current millis, e.g.
     * "__SMS_LOCAL_ALARM__" + 123456. getLocalAlert can then find them by prefix.
     */
    public void showLocalAlert(String alarmID, int sortID, String msg, String title, int timeout, IncommingAlert.NotificationType notificationType, int iconID, String iconColorHexARGB) {
        String user = this.msg.getThisDevice();
        // Any non-SMS local alarm replaces a pending one with the same prefix, so only one of each
        // kind is shown. SMS alarms are never replaced and can stack up.
        if (!("__SMS_LOCAL_ALARM__".equals(alarmID))) {
            // Verify that any old local alarm by this name isnt still running.
            answerLocalAlert(true, getLocalAlert(alarmID));
        } else {
            user = "SMS Add-On";
        }

        IncommingAlert incommingAlert = new IncommingAlert(alarmID + Timing.currentMilliseconds(),
                sortID,
                msg,
                Timing.currentMilliseconds(),
                title,
                "",
                IncommingAlert.PINMode.NEVER,
                timeout,
                notificationType, iconID, false, user, iconColorHexARGB, "", new ArrayList<>(), config.isCallInMessageEnabled(), false, "");
        handleIncommingAlert(incommingAlert, false);
    }
    @Override
    public void ensureLocalNotConnectedAlarmNotifying(IncommingAlert.NotificationType type) {
        // Because showLocalAlert aborts the previous alarm with this prefix first, repeated calls
        // leave a single no-connection alarm.
        showLocalAlert(
                "__NOT_CONNECTED_LOCAL_ALARM__",
                -2,
                msg.getNoConnectionAlertMessage(),
                msg.getNoConnectionAlertTitle(),
                99999,
                type,
                -102, "FF0000");
    }

    @Override
    public void showSmsAlert(String sms, String sender) {
        showLocalAlert(
                "__SMS_LOCAL_ALARM__",
                -6,
                msg.getSmsFrom() + " " + sender + "\n" + msg.getSmsMessage() + " " + sms,
                config.getSmsAlertTitle(),
                config.getSmsAlertTimeout(),
                NotConnectedNotificator.getNotificationTypeForFile(config.getSmsAlertNotificationType()),
                config.getSmsAlertIcon(), config.getSmsAlertColor());
    }

    @Override
    public List<ServerDegradation> getServerDegradations() {
        return serverDegradations;
    }

    /**
     * Returns the first pending alert whose server GUID starts with the prefix, or null. Alerts
     * with a null or empty GUID are skipped.
     */
    public IncommingAlert getLocalAlert(String localAlarmPrefix) {
        for (IncommingAlert incommingAlert : getPendingAlerts()) {
            if (!StringUtilities.isNullOrEmpty(incommingAlert.getServerGUID()) && incommingAlert.getServerGUID().startsWith(localAlarmPrefix)) {
                return incommingAlert;
            }
        }
        return null;
    }

    @Override
    public void sendDeviceErrorToServerForErrorProtocol(final String msg) {
        // Sent on a background thread. A failure is only logged and never reaches the caller.
        Threading.executeAsync("Sending IndDeviceError", new Runnable() {
            @Override
            public void run() {
                try {
                    com.sendDeviceErrorToServerForErrorProtocol(msg);
                } catch (Exception e) {
                    log.error("Error sending DeviceWarning: " + msg + " the error was " + e);
                }
            }
        });
    }

    @Override
    public void processIndAlarmFromPushNotification(IndAlarm indAlarm) {
        com.processIndAlarmFromPushNotification(indAlarm);
    }


    public boolean isServerStatusHistoryEnabled() {
        return config.isServerStatusHistoryEnabled();
    }


    @Override
    public void moveLocalAlarmToHistory(String localAlarmPrefix) {
        // Unlike the replacement in showLocalAlert, this aborts with notify set to false.
        answerLocalAlert(false, getLocalAlert(localAlarmPrefix));
    }

    /**
     * A null alert is ignored. The alert is answered as ABORTED, and a CommunicationException is
     * printed and swallowed.
     */
    public void answerLocalAlert(boolean notify, IncommingAlert alert) {
        if (alert == null) {
            return;
        }
        try {
            answerAlert(alert, AlertReaction.ABORTED, notify);
        } catch (CommunicationException e) {
            e.printStackTrace();
        }
    }


    @Override
    public Map<ILocationCollector.LocationType, ILocationCollector.ILocation> getLastLocationsFor(EnumSet<ILocationCollector.LocationType> enabledLocationCollectors) {
        return localisationController.getLastLocationsFor(enabledLocationCollectors);
    }

    @Override
    public ILocationCollector.ILocation scanForNewLocation(ILocationCollector.LocationType locationType, LocationUpdateReason updateReason) {
        // Returns null when the scan produced no entry for the requested type.
        return localisationController.scanForImmediateLocation(updateReason, new ILocationCollector.LocationType[]{locationType}).get(locationType);
    }

    @Override
    public ILocationCollector getLocationCollector(ILocationCollector.LocationType type) {
        return localisationController.getLocationCollector(type);
    }


    @Override
    public IncommingAlert getIncommingAlertByServerGuid(String serverGuid) {
        // Exact, case-sensitive match. Alerts without a GUID are skipped, so a null argument never
        // matches.
        for (IncommingAlert alert : pendingAlerts) {
            log.debug("alert " + alert.getServerGUID());
            if (alert.getServerGUID() != null && alert.getServerGUID().equals(serverGuid)) {
                return alert;
            }
        }
        log.warn("Did not find alarm with guid " + serverGuid);

        return null;
    }

    @Override
    public IncommingAlert getIncommingAlertByGroupAlarmId(String identForReport) {
        for (IncommingAlert alert : pendingAlerts) {
            log.debug("alert " + alert.getGroupAlarmID());
            if (alert.getGroupAlarmID() != null && alert.getGroupAlarmID().equals(identForReport)) {
                return alert;
            }
        }
        log.warn("Did not find alarm with groupAlarmId " + identForReport);

        return null;
    }

    @Override
    public HistoryItem getHistoryAlertByGroupAlarmId(String groupAlarmId) {
        // Self-triggered items are skipped, and the id is compared case-insensitively, unlike the
        // lookups in pendingAlerts.
        for (HistoryItem historyItem : historyItems) {
            if (historyItem.isSelfTriggered() == false)
                if (historyItem.getIDForReport() != null && historyItem.getIDForReport().equalsIgnoreCase(groupAlarmId))
                    return historyItem;
        }
        return null;
    }


    @Override
    public void onLocationChanged() {
        fireLocationChanged();
    }



    private void fireLocationChanged() {
        for (BackgroundEventListener listener : getBackgroundEventListeners()) {
            listener.locationChanged();
        }
    }


    @Override
    public boolean canEnterManualLocation() {
        // ANYTIME always allows entry. IF_VALVIRO and BEFORE_UNSUPERVISED allow it only while a
        // lone-worker route is running.
        return config.hasManualLocationEntry("ANYTIME") || (config.hasManualLocationEntry("IF_VALVIRO") && isValviRoRunning() || (config.hasManualLocationEntry("BEFORE_UNSUPERVISED") && isValviRoRunning()));
    }

    @Override
    public List<ChatChannel> getChatChannels() {
        return chatController.getChatChannels();
    }

    @Override
    public List<ChatChannel> getPttChannels() {
        return chatController.getPttChannels();
    }

    @Override
    public ChatChannel getChatChannel(int id) {
        return chatController.getChatChannel(id);
    }

    @Override
    public ChatUser getChatUser(int id) {
        return chatController.getChatUser(id);
    }

    @Override
    public List<ChatUser> getChatUsers() {
        return chatController.getChatUsers();
    }

    @Override
    public void clearAndRefreshChat() throws CommunicationException {
        chatController.clearAndRefreshChat();
    }

    @Override
    public void createChannel(String name, ChatChannelType type) throws CommunicationException {
        // Name and type travel as one string joined by "¦", e.g. "Team¦" followed by the type
        // name.
        chatController.createChannel(name + "¦" + type.toString());
    }

    @Override
    public void muteChannel(ChatChannel channel, Date date) throws CommunicationException {
        chatController.muteChannel(channel, date);
    }

    @Override
    public void leaveChannel(ChatChannel channel) throws CommunicationException {
        chatController.leaveChannel(channel);
    }

    @Override
    public void inviteUsersToChannel(ChatChannel channel, List<ChatUser> selectedUsers) throws CommunicationException {
        chatController.inviteUsersToChannel(channel, selectedUsers);
    }

    @Override
    public void postMessage(ChatChannel channel, String newMsg, ChatMessageType messageType) throws CommunicationException {
        chatController.postMessage(channel, newMsg, messageType);
    }

    @Override
    public void postMediaMessage(ChatChannel channel, String attachment, TriggerableAlertAttachment alertAttachment) {
        chatController.postMediaMessage(channel, attachment, alertAttachment);
    }

    @Override
    public void reSendMediaMessage(ChatChannel channel, ChatMessage tempMessage, TriggerableAlertAttachment alertAttachment) {
        chatController.reSendMediaMessage(channel, tempMessage, alertAttachment);
    }

    @Override
    public void removeTempMessage(ChatChannel channel, ChatMessage tempMessage) {
        chatController.removeTempMessage(channel, tempMessage);
    }

    @Override
    public void reSendMessage(ChatChannel channel, ChatMessage errorMessage) throws CommunicationException {
        chatController.reSendMessage(channel, errorMessage);
    }

    @Override
    public void deleteTempChat(ChatChannel channel) {
        chatController.deleteTempChat(channel);
    }

    @Override
    public void acknowledgeMessage(ChatChannel channel, int msgId) throws CommunicationException {
        log.error("Tried to ack a message, ackmesages are not supported!");
    }

    @Override
    public void markLastMessagesAsRead(ChatChannel channel) {
        chatController.markLastMessagesAsRead(channel);
    }

    @Override
    public void renameChat(ChatChannel channel, String name) {
        chatController.renameChat(channel, name);
    }

    @Override
    public ChatChannel getAlertChat(String serverGUID) {
        return chatController.getAlertChat(serverGUID);
    }

    @Override
    public void removeMembers(ChatChannel channelToRemoveFrom, ArrayList<ChatUser> removedUser) {
        chatController.removeMembers(channelToRemoveFrom, removedUser);
    }

    @Override
    public Map<ChatChannel, List<ChatMessage>> getAllUnreadMessages() {
        return chatController.getAllUnreadMessages();
    }

    @Override
    public Map<ChatChannel, List<ChatMessage>> getAllPttCalls() {
        return chatController.getAllPttCalls();
    }




    /// Beacon Stuff ///
    private Beacon registeredLossDetection;
    private List<Beacon> registeredButtons;
    private BtLeButton registeredBtAlertButton;
    /**
     * Starts as true, and register and deregister both reset it to true, so a user's "disabled"
     * does not carry over to another beacon.
     */
    boolean lossDetectionActivated = true;


    @Override
    public Beacon getRegisteredLossDetection() {
        return registeredLossDetection;
    }


    @Override
    public List<Beacon> getRegisteredButtons() {
        // Created lazily so callers never get null. The live list is returned, not a copy.
        if(registeredButtons==null)
            registeredButtons = new ArrayList<>();
        return registeredButtons;
    }
    @Override
    public BtLeButton getRegisteredBtAlertButton() {
        return registeredBtAlertButton;
    }


    private Timing.Task lossDetectiontask;
    private long testBtLossDetectionTill;
    /**
     * Zero means the beacon has not been seen. Until the first sighting, the elapsed time is far
     * beyond lossTime and a loss is reported.
     */
    private long lastSeenLossDetectionBeacon = 0;
    private int lastSeenLossDetectionSignalStrength = 0;
    /**
     * -1 means no battery level has been reported yet.
     */
    private int lastSeenLossDetectionBatteryLevel = -1;
    private boolean overrideBtScan = false;

    @Override
    public void registerLossDetection(Beacon beacon) {
        // Registering the same device address again is a no-op and keeps the current readings. The
        // beacon must not be null.
        if (this.registeredLossDetection != null && this.registeredLossDetection.getDeviceAddress().equals(beacon.getDeviceAddress())) {
            return;
        }
        // The readings are reset so values from the previous beacon cannot hide a loss of the new
        // one.
        lastSeenLossDetectionSignalStrength = 0;
        lastSeenLossDetectionBeacon = 0;
        lossDetectionActivated = true;
        this.registeredLossDetection = beacon;
        persistList("registered_bt_loss-Detection", new ArrayList<Beacon>() {{
            add(registeredLossDetection);
        }});

        updateLossDetectionTask();
    }

    @Override
    public void startBtLossDetectionTest() {
        // Test mode lasts 30 seconds from now.
        testBtLossDetectionTill = Timing.currentMillisSinceJanuary1970() + 30 * 1000;
    }

    @Override
    public void stopBtLossDetectionTest() {
        testBtLossDetectionTill = 0;
    }

    @Override
    public long getBtLossDetectionTestTimeLeft() {
        long left = testBtLossDetectionTill - Timing.currentMillisSinceJanuary1970();
        // Clamped to zero, so after stopBtLossDetectionTest or an expired test this reads as "not
        // in test mode".
        if (left <= 0) return 0;
        return left;
    }

    @Override
    public int getLastBtLossDetectionBatteryLvl() {
        return lastSeenLossDetectionBatteryLevel;
    }


    private void updateLossDetectionTask() {
        // The old task is always cancelled first. Otherwise two tasks would report loss for the
        // same beacon, and after deregistering nothing would stop the old one.
        if (lossDetectiontask != null) {
            lossDetectiontask.cancel();
        }
        if (registeredLossDetection == null)
            return;
        final int threshold = config.getBTLossDetectionThreshold();
        final int lossTime = config.getBTLossDetectionTime();
        log.debug("LossDetection: Start task with Threshold: " + threshold + ", Time: " + lossTime);
        lossDetectiontask = Timing.createRepetitiveTask(1000, lossTime, new Runnable() {
            @Override
            public void run() {
                long amountOfTimeSinceTheLastDetection = Timing.currentMillisSinceJanuary1970() - lastSeenLossDetectionBeacon;
                // A negative elapsed time means the clock moved back, and it counts as a loss.
                // Example: lossTime 10000 and last seen 12000 ms ago gives a loss.
                if (amountOfTimeSinceTheLastDetection < 0 || amountOfTimeSinceTheLastDetection > lossTime) {
                    fireLossDetectionChanged(true, "LossDetection: Haven't seen beacon since " + amountOfTimeSinceTheLastDetection + " ms");
                } else if (lastSeenLossDetectionSignalStrength < threshold) {
                    fireLossDetectionChanged(true, "LossDetection: Beacon is to far away " + lastSeenLossDetectionSignalStrength);
                } else {
                    fireLossDetectionChanged(false, "");
                }
            }
        }, true);
    }

    private void fireLossDetectionChanged(boolean b, String logMessage) {
        // While deactivated by the user, no result is passed on, whether loss or recovery.
        if (!lossDetectionActivated) {
            return;
        }
        // In test mode only losses are reported, and only to the test callback. The real
        // lossDetectionChanged is not called until the test window ends.
        if (getBtLossDetectionTestTimeLeft() > 0) {
            log.debug("LossDetection: Is in test mode");
            if (b) {
                btLossDetectionChangedInTestMode();
            }
        } else {
            if (b) {
                log.warn(logMessage);
            }
            lossDetectionChanged(b);
        }
    }

    /**
     * Needs a registered beacon, because the registered one is updated below.
     */
    @Override
    public void updateLossDetection(Beacon beacon) {
        lastSeenLossDetectionBeacon = Timing.currentMillisSinceJanuary1970();
        lastSeenLossDetectionSignalStrength = beacon.getReadSignalStrenght();
        // A negative battery level means none was reported, so the last known level is kept.
        if (beacon.getBatteryLevel() >= 0) {
            lastSeenLossDetectionBatteryLevel = beacon.getBatteryLevel();
            registeredLossDetection.setBatteryLevel(lastSeenLossDetectionBatteryLevel);
        }
        registeredLossDetection.setReadSignalStrenght(lastSeenLossDetectionSignalStrength);
        for (BackgroundEventListener eventListener : getBackgroundEventListeners()) {
            eventListener.updateBtLossDetection(beacon);
        }
    }

    @Override
    public void setBtLossDetectionActivated(boolean activated) {
        this.lossDetectionActivated = activated;
        if (!lossDetectionActivated) {
            log.warn("LossDetection: Disabled by user");
        } else {
            log.debug("LossDetection: Enabled by user");
        }
    }

    @Override
    public boolean isLossDetectionActivated() {
        return lossDetectionActivated;
    }

    @Override
    public void deregisterLossDetection(Beacon beacon) {
        // The argument is not used. Whatever beacon is registered is cleared, and the reset task
        // returns early, so polling stops.
        registeredLossDetection = null;
        lossDetectionActivated = true;
        lastSeenLossDetectionBeacon = 0;
        lastSeenLossDetectionSignalStrength = 0;
        lastSeenLossDetectionBatteryLevel = -1;
        persistList("registered_bt_loss-Detection", new ArrayList<Beacon>());
        updateLossDetectionTask();
    }
}
