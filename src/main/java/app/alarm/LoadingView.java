/*
 * Alert screen contract for answers, new or unknown alerts, drafts, history navigation, and
 * waiting for an alarm from a push notification. Waiting comes with a retry count and a separate
 * timeout callback. alertTimeoutElapsed and isInForeGround receive AtomicBoolean holders, which
 * are mutable, rather than plain values.
 */
package app.alarm;

import java.util.concurrent.atomic.AtomicBoolean;

import app.alert3.Alert;
import app.alert3.AlertReaction2;
import app.alert3.HistoryItem;

public interface LoadingView extends BaseView {

    void alertAnswered(AlertReaction2 reaction);

    void alertTimeoutElapsed(AtomicBoolean abort);

    void setNewAlert(Alert alert);

    void isInForeGround(AtomicBoolean inForeground);

    void setUnknownAlert();

    void showDrafts();

    void gotoHistoryItem(HistoryItem item);

    void setWaitingForAlarmFromPushNotification(int retryCount);

    void setWaitingForAlarmFromPushNotificationTimeout();
}
