package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.IncommingAlert;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Interface für Detailanzeige neuer Alarmierungen
 */
public interface NewAlertDetailUI extends BaseUI {
    /**
     * Setzt neue Alarmierung
     * @param newAlert
     *            Neue Alarmierung
     */
    void setNewAlert(IncommingAlert newAlert);
    
    /**
     * Falls kein neuer Alarm hier angezeigt werden kann, wird diese Methode aufgerufen.
     */
    void setUnknownAlert();
    
    /**
     * Callback for user alarm answers
     */
    void alertAnswered(AlertReaction alertReaction);
    
    /**
     * Alarm Zeit beendet
     */
    void alertTimeoutElapsed(AtomicBoolean abort);
    
    /**
     * Warte auf Alarm aus einer Push-Notification
     */
    void setWaitingForAlarmFromPushNotification(int timeoutSeconds);
    
    /**
     * Alarm aus der Push-Notification nicht rechtzeitig da
     */
    void setWaitingForAlarmFromPushNotificationTimeout();
    
    /**
     * Prüft, ob die UI im Vordergrund ist
     * @param abort
     *            Ergebnis-Flag
     */
    void isInForeGround(AtomicBoolean abort);
    
    /**
     * Springe zum History
     * @param historyitem
     *            HistoryItem
     */
    void gotoHistoryItem(HistoryItem historyitem);
    
    /**
     * Alarmton wurde stummgeschaltet
     */
    void onMuted();
}
