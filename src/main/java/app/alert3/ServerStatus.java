/*
 * Turns a server health report into a two-level tree of status nodes. The root copies the report's
 * severity, health flag and message, takes the timestamp passed in as serverTimestamp, and holds
 * one child per report entry. Each child is built the same way from its own entry, including the
 * entry's timestamp. Children never receive children of their own, so the tree is at most two
 * levels deep.
 */
package app.alert3;

import ch.welvemex.mobile.com.xml.entities.IndServerStatus;
import ch.welvemex.mobile.com.xml.entities.ServerStatusEntry;
import ch.welvemex.mobile.controller.BackgroundService;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

import java.util.ArrayList;
import java.util.List;

public class ServerStatus {
	private static final Logger2 log = LoggerFactory2.getLogger(BackgroundService.class);
	private List children = new ArrayList<ServerStatus>();
	private LogLevel level;
	private String message;
	private long timestamp;
	private boolean ok;

	public ServerStatus(IndServerStatus serverStatus, long serverTimestamp, long localTimestamp) {
		timestamp = serverTimestamp;
		// Severity is mapped by constant name, so valueOf throws IllegalArgumentException if
		// LogLevel has no constant with the same name as the source severity.
		level = LogLevel.valueOf(serverStatus.getSeverity().name());
		// Only the OK health value counts as ok; every other health value leaves ok false.
		ok = serverStatus.getMeaning() == IndServerStatus.ServerHealth.OK;
		message = serverStatus.getMessage();
		for (ServerStatusEntry entry : (List<ServerStatusEntry>) serverStatus.getEntries()) {
			children.add(new ServerStatus(entry));
		}
	}

	public ServerStatus(final ServerStatusEntry entry) {
		timestamp = entry.getTimestamp();
		level = LogLevel.valueOf(entry.getSeverity().name());
		ok = entry.getMeaning() == IndServerStatus.ServerHealth.OK;
		message = entry.getMessage();
	}

	public List getChildren() {
		return children;
	}

	public String getMessage() {
		return message;
	}

	public LogLevel getLevel() {
		return level;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isOk() {
		return ok;
	}
}
