package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.HistoryItem;

/**
 * Interface f&uuml;r die Detail-Ansicht eines Alarms im Alarmspeicher
 */
public interface HistoryDetailUI extends BaseUI {
    /**
     * Setzt Datencontainer für die Detail-Ansicht
     *
     * @param historyItem
     */
    void setHistoryItem(HistoryItem historyItem);
    
    /**
     * Zeigt, dass das Objekt nicht mehr verfügbar ist
     */
    void setUnknownItem();
}
