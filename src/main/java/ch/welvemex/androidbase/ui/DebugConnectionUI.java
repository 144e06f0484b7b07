package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.DebugConnectionData;

import java.util.List;

/**
 * UI für die Anzeige von Verbindungs-Debugdaten
 */
public interface DebugConnectionUI extends BaseUI {
    
    /**
     * Setzt eine statische Liste von {@link DebugConnectionData} Objekten
     *
     * @param data
     *            Kompletter Graph
     */
    void setData(List<DebugConnectionData> data);
    
    /**
     * Neuen Listenpunkt hinzufügen
     *
     * @param data
     *            Object
     */
    void addDataPoint(DebugConnectionData data);
}
