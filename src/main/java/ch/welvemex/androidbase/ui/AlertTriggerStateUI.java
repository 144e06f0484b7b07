package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.HistoryItem;

/**
 * Interface fuer die Anzeige des Ausloese-Zustands eines Alarms
 */
public interface AlertTriggerStateUI extends BaseUI {
    /**
     * setzt das {@link ch.welvemex.mobile.domain.HistoryItem}
     */
    void setHistoryItem(HistoryItem historyItem);
}
