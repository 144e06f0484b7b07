/*
 * Converts a server status report into a degradation record with a timestamp, severity, health
 * flag and message, and turns each status entry of the report into a nested record in its history.
 * Severity is mapped by constant name into ServerDegradationSeverity, and a record counts as not
 * degraded only when the reported meaning is OK.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.com.xml.entities.IndServerStatus;
import ch.welvemex.mobile.com.xml.entities.ServerStatusEntry;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.BackgroundService;

import java.util.ArrayList;
import java.util.List;

public class ServerDegradation {
    private static final Logger log = LoggerFactory.getLogger(BackgroundService.class);

    private long timestamp;
    private ServerDegradationSeverity severity;
    private boolean isNotDegraded;
    private String message;
    private List<ServerDegradation> history = new ArrayList<>();

    /**
     * The top-level timestamp comes from the caller rather than from the report.
     */
    public ServerDegradation(IndServerStatus indServerStatus, long timestamp, long alertRescheduleMS) {
        this.timestamp = timestamp;
        // valueOf throws IllegalArgumentException if the server severity name has no constant of
        // the same name here.
        this.severity = ServerDegradationSeverity.valueOf(indServerStatus.getSeverity().name());
        this.isNotDegraded = indServerStatus.getMeaning() == IndServerStatus.ServerHealth.OK;
        this.message = indServerStatus.getMessage();
        // Entries come from an untyped list and are cast to ServerStatusEntry; each becomes a
        // record with an empty history, so nesting is one level deep.
        for (ServerStatusEntry serverStatusEntry : (List<ServerStatusEntry>) indServerStatus.getEntries()) {
            history.add(new ServerDegradation(serverStatusEntry));
        }
    }

    public ServerDegradation(ServerStatusEntry indServerStatus) {
        this.timestamp = indServerStatus.getTimestamp();
        this.severity = ServerDegradationSeverity.valueOf(indServerStatus.getSeverity().name());
        this.isNotDegraded = indServerStatus.getMeaning() == IndServerStatus.ServerHealth.OK;
        this.message = indServerStatus.getMessage();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ServerDegradationSeverity getSeverity() {
        return severity;
    }

    public boolean isNotDegraded() {
        return isNotDegraded;
    }

    public String getMessage() {
        return message;
    }

    public List<ServerDegradation> getHistory() {
        return history;
    }
}
