package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.HistoryItem;

/**
 * Interface für die Behandlung im Status einer Lokalisierung
 */
public interface LocalisationToneUI extends BaseUI {
    /**
     * Setzt das gewünschte Objekt
     * @param historyItem
     */
    void setHistoryItem(HistoryItem historyItem);
}
