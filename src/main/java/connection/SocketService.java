/*
 * Declares the server connection service: opening against a host with location collectors,
 * selecting and querying servers, connecting and disconnecting by reason, and sending reactions,
 * notices, timings and location registrations. Server queries and setup calls declare
 * ChainedException, while connect, disconnect, sendReaction, notifyChannel and postNotice declare
 * none, and downloadAttachment throws IOException. Four nested interfaces shape the results:
 * credentials with a validity flag and token, server info, status with properties, and timing with
 * a time and label.
 */
package connection;

import ch.welvemex.mobile.com.xml.entities.AlarmAction;
import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import ch.welvemex.mobile.com.xml.entities.AlarmControlAction;
import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.mobile.com.xml.entities.IndAlarm;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;

import ch.welvemex.mobile.domain.Attachment;
import app.alert3.AlertReaction2;
import app.alert3.AlarmReport;
import app.beacon2.LocationCollectors;
import app.chat2.ChannelPermission;
import app.chat2.MessageType;
import app.diagnostics.NamedEntry;
import app.diagnostics.NetworkType;
import app.diagnostics.ProgressListener;

public interface SocketService {
	/**
	 * Returns a ServerStatus and reports failure as ChainedException.
	 */
	public ServerStatus open(String host, Map type, LocationCollectors collectors)
			throws ChainedException;

	public boolean isRunning();

	public long getUptime();

	public List getConnections();

	public Runnable createTask(int count, int timeout);

	public boolean accepts(byte value);

	public InetAddress getLocalAddress();

	public ServerInfo getServerInfo(String value) throws ChainedException;

	/**
	 * Builds ServerCredentials, whose isValid lets callers check the result before using its
	 * token.
	 */
	public ServerCredentials buildCredentials(AlarmControlAction action, int duration, int id,
			String message) throws ChainedException;

	public boolean isReconnectable(DisconnectReason reason);

	public void selectServer(String name) throws ChainedException;

	public String getCurrentServer();

	public void handleAlarm(IndAlarm value);

	public AlarmReport getReport(String id) throws ChainedException;

	public ServerTiming createTiming(int count, String name, long offset, LocationCollectors source,
			boolean force, String message, List values, List items);

	public void sendReaction(String value1, AlertReaction2 value2, String value3,
			boolean value4, String value5);

	public NamedEntry getEntry();

	/**
	 * The AtomicBoolean is shared by reference with the caller; DeviceCallbacks.downloadAttachment
	 * has the same shape with a flag named cancelled.
	 */
	public void downloadAttachment(Attachment attachment, File file,
			ProgressListener progress, AtomicBoolean success) throws IOException;

	public boolean isConnected();

	public boolean validate(List items) throws ChainedException;

	public void registerSource(LocationCollectors source, TriggerReason reason)
			throws ChainedException;

	/**
	 * disconnect takes a reason, while close and shutdown take none.
	 */
	public void disconnect(DisconnectReason reason);

	public void shutdown();

	/**
	 * The wider variant of createTiming, adding an AlarmAction, an AlarmBehaviour and a raw
	 * details map.
	 */
	public ServerTiming createTimingFor(int duration, String name, long offset,
			LocationCollectors collectors, AlarmAction action, AlarmBehaviour behaviour,
			String error, List types, List values, Map details);

	public void flushItems(List items) throws ChainedException;

	public void close();

	public void notifyChannel(ChannelPermission permission, int min, String value,
			MessageType type, long timeout);

	public void postNotice(ChannelPermission permission, int count, String value, MessageType type);

	/**
	 * The third flag is named getStatus; like the other setup calls it throws ChainedException.
	 */
	public void setLimits(int value1, int value2, boolean getStatus) throws ChainedException;

	public void connect(NetworkType type, DisconnectReason reason, SocketFactory factory);

	public interface ServerCredentials {
		public boolean isValid();

		public String getToken();

		public String getValue();
	}

	public interface ServerInfo {
		public boolean isOnline();

		public String getHost();

		public List getItems();

		public String getName();
	}

	public interface ServerStatus {
		public boolean isActive();

		public String getState();

		public Map getProperties();
	}

	public interface ServerTiming {
		public long getTime();

		public String getLabel();
	}
}
