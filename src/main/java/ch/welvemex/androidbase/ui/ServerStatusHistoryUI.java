package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.ServerDegradation;

import java.util.List;

/**
 * UI für die History des Server-Status
 */
public interface ServerStatusHistoryUI extends BaseUI {
    /**
     * Setzen der History von ServerDegradation
     *
     * @param serverDegradation
     *           List of {@link ServerDegradation}
     */
    void setNewHistory(List<ServerDegradation> serverDegradation);
}
