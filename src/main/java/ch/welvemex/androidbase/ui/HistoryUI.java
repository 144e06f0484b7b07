package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.HistoryItem;

import java.util.List;

/**
 * Interface für die Übersicht alles vergangenen Alarme
 */
public interface HistoryUI extends BaseUI {
    /**
     * Setzt die gespeicherte Liste von vergangenen Alarmierungen
     * 
     * @param historyItems
     *            Liste von vergangenen Alarmierungen
     */
    void setHistoryItems(List<HistoryItem> historyItems);
}
