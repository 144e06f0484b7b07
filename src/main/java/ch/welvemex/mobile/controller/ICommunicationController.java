/*
 * Declares the communication layer the app talks to: the connection lifecycle (reconnect,
 * disconnect, shutdown, handover, priority updates), sending locations, alarms, alarm replies and
 * statistics, route, chat and macro requests, and file downloads. The four location-bearing calls,
 * sendLocationData, triggerAlert, triggerContinuingAlert and runMacro, each take the same six
 * location sources: GPS, Wi-Fi, beacon, manual, NFC and QR code. Many request methods report
 * failure with the checked CommunicationException, while downloadHttpFile declares plain
 * Exception. Calls that expect an answer return one of the nested result interfaces.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction;
import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.IndAlarm;
import ch.welvemex.mobile.com.xml.entities.ChannelState;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.com.xml.entities.MeasuredValue;
import ch.welvemex.mobile.com.xml.entities.RouteAction;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatAction;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType;
import ch.welvemex.mobile.common.ConnectionInformation;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.NetworkType;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.ManualLocation;
import ch.welvemex.mobile.controller.localisation.NfcLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.localisation.WifiLocation;
import ch.welvemex.mobile.domain.AlarmReport;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.Attachment;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;
import connection.TimedException;

public interface ICommunicationController {

  /**
   * Returns a boolean, unlike disconnect and tryHandover, which take the same LogoutReason type
   * but return nothing.
   */
  boolean reconnect(LogoutReason reason);

  void sendLocationData(GpsLocation gpsLocation, WifiLocation wifiLocation,
      BeaconLocation beaconLocation, ManualLocation manualLocation, NfcLocation nfcLocation, QRCodeLocation qrCodeLocation, LocationUpdateReason reason)
      throws CommunicationException;

  void shutdown();

  void disconnect(LogoutReason reason);

  ConnectionInformation getConnectionInformation();


  boolean isInbandAttachmentSupported();

  boolean isAttachmentPreambleSupported(byte preamble);

  /**
   * cancelSignal is an AtomicBoolean, so a different thread can set it while the download runs;
   * progress is an IProgress for status updates.
   */
  void downloadHttpFile(Attachment fileAttachment, File fileForLocalStorage,
      IProgress progress, AtomicBoolean cancelSignal) throws Exception;

  /**
   * timestampToUse comes from the caller, and attachments is a list of string-to-string maps; the
   * returned params carry a server GUID string and a long timestamp.
   */
  ITriggeredAlarmParams triggerAlert(int alarmDefinitionId, String message, long timestampToUse, GpsLocation gpsLocation, WifiLocation wifiLocation,
      BeaconLocation beaconLocation,
      ManualLocation manualLocation, NfcLocation nfcLocation, QRCodeLocation qrCodeLocation, boolean backgroundRequest, String processID, List<Map<String, String>> attachments, List<String> alertListExtensions)
      throws CommunicationException;

  /**
   * Takes the same location parameters as triggerAlert, but drops backgroundRequest and adds a
   * ContinuingAlarmAction, an AlarmBehaviour and an additionalInfo string map.
   */
  ITriggeredAlarmParams triggerContinuingAlert(int alarmDefinitionId, String message, long timestampToUse, GpsLocation gpsLocation, WifiLocation wifiLocation, BeaconLocation beaconLocation, ManualLocation manualLocation,
      NfcLocation nfcLocation, QRCodeLocation qrCodeLocation, ContinuingAlarmAction continuingAction,
      AlarmBehaviour alarmBehaviour, String processID, List<Map<String, String>> attachments, List<String> alertListExtensions,
      Map<String, String> additionalInfo) throws CommunicationException;

  void replyAlert(String alarmServerGUID, AlertReaction reaction, String message,
      boolean selectedByUser) throws CommunicationException;


  /**
   * This is the only send method here that returns a boolean, on top of throwing
   * CommunicationException.
   */
  boolean sendStoreStatistics(List<MeasuredValue> measuredValueList) throws CommunicationException;


  /**
   * interval and threshold are plain ints with no unit fixed by this interface; the result is a
   * Runnable handed back to the caller.
   */
  Runnable startRTTMonitor(int interval, int threshold);

  IRouteActionResult runRouteAction(RouteAction action, int id, int index, String value)
      throws CommunicationException;

  void sendConfirmRouteCheckpoint(int id, int index, boolean valid)
      throws CommunicationException;

  void sendDeviceErrorToServerForErrorProtocol(String fullError)
      throws CommunicationException;

  String getCurrentNovaAlertAddress();

  AlarmReport getAlarmReport(String server_guid) throws CommunicationException;

  IAlertListSearchResult runAlertListSearchResult(String text)  throws CommunicationException;

  /**
   * Exposes the failures as TimedException entries, the same list type that IConnectionCreator
   * returns.
   */
  List<TimedException> getLastConnectFailureReasons();

  void requestChatData(List<ChannelState> chatChannels) throws CommunicationException ;
  void sendChatAction(ChatAction action, int chatChannelId, String data, ChatMessageType messageType) throws CommunicationException ;
  /**
   * Same as the overload above, plus a long serverTimeStamp.
   */
  void sendChatAction(ChatAction action, int chatChannelId, String data, ChatMessageType messageType,long serverTimeStamp) throws CommunicationException ;
  void updateConnectionPrioTask();

  long getLastReconnectTime();
  boolean isLocalizationSupported();
  InetAddress getCurrentConnectedLocalInetAddress();

  IMacroRunResult runMacro(String macroId,Map<String, String> inputFields,GpsLocation location,WifiLocation wifiLocation, BeaconLocation beacon, ManualLocation manualLocation, NfcLocation nfcLocation,QRCodeLocation qrcodeLocation)  throws CommunicationException;

  void processIndAlarmFromPushNotification(IndAlarm alarm);

  /**
   * Returns nothing and declares no checked exception, so the caller cannot tell from this call
   * whether the handover happened.
   */
  void tryHandover(NetworkType networkType,LogoutReason reason,SocketFactory socketFactory);

  /**
   * Result of runRouteAction: a success flag, a message and a value string.
   */
  interface IRouteActionResult {
    boolean wasSuccess();

    String getMessage();

    String getValue();
  }


  /**
   * Result of runAlertListSearchResult; besides the result strings it also exposes a search text.
   */
  interface IAlertListSearchResult {
    boolean wasSuccess();
    String getUserMessage();
    List<String> getSearchListResults();
    String getSearchText();
  }

  /**
   * Result of runMacro: a success flag, a user message and a string map of extra data.
   */
  interface IMacroRunResult  {
    boolean wasSuccess();
    String getUserMessage();
    Map<String, String> getAdditionalData();
  }

  /**
   * Returned by triggerAlert and triggerContinuingAlert.
   */
  interface ITriggeredAlarmParams {

    String getServerGUID();
    long getTimestamp();

  }

}
