/*
 * Callbacks a connection reports to: state changes, traffic counts, notices, server status,
 * alerts, chat updates, lists and commands. A few methods return objects the implementer builds,
 * such as credentials, trigger info and alert contexts.
 */
package connection;

import ch.welvemex.mobile.com.xml.entities.AlarmControlAction;
import ch.welvemex.mobile.com.xml.entities.IndServerStatus;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatUpdate;

import app.alert3.Alarm;
import app.alert3.Alert;
import app.alert3.AlertContext;
import app.alert3.TriggerEvent;
import app.alert3.TriggerHandler;
import app.alert3.TriggerInfo;

import java.util.List;
import java.util.Map;

public interface ConnectionListener {

  void onStateChanged(ConnectionState newState);

  void onTraffic(long incoming, long outgoing, int duration);

  void onResponse(Alert alert);

  SocketService.ServerCredentials createDialog(AlarmControlAction action, int required, int max, String text);

  void onItems(List items);

  void onNotice(int noticeCode, String spokenText, boolean autoRetry);

  void onSetting(boolean type, TriggerReason reason);

  void onEvent(int eventCode, String timestamp, long eventId);

  void onServerStatus(IndServerStatus status);

  ConnectionListener.AuthInfo createInfo(TriggerInfo info);

  void onUpdate(boolean full, List list);

  void onClose();

  void onProperties(Map response);

  void onList(List list);

  void onAlert(TriggerEvent event);

  void onCommand(String command, String[] params);

  void onChatUpdate(IndChatUpdate chatUpdate);

  void onDispatch(Alert alarm, Alarm old);

  AlertContext createResponse(TriggerHandler handler);

  void onBatch(List list);
  
  /**
   * Returned by createInfo; exposes only a name and an enabled flag.
   */
  interface AuthInfo {
	  String getName();
	  boolean isEnabled();
  }
}
