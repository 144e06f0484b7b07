/*
 * Base class for XML messages that turns an XML string into a message and back. parse checks that
 * the root carries version 2 and reads the invoke id, sender timestamp and message type from the
 * header. It then measures the clock offset to the sender, enters the child named after the type
 * and hands that child to the subclass's readFrom. toXml runs the reverse path, wrapping the
 * subclass's writeTo output in a header built from invokeId and getMessageType. parse,
 * normalizeTimestamp and setPreSerializedTimestamp share the timestamp fields, so
 * setPreSerializedTimestamp must be called before parse for its offset to replace the measured
 * one.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import ch.welvemex.mobile.com.rspmd.ConnectionConfig;
import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlHandlers;
import app.xml.XmlNavigator;
import app.xml.XmlNavigator.NodeAction;
import app.xml.XmlParser;
import app.xml.XmlResponseWriter;
import app.xml.XmlWriter;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

public abstract class BaseXmlMessage implements XmlEntity {
	private static final Logger2 logger = LoggerFactory2.getLogger(BaseXmlMessage.class);

	/**
	 * Written into the header by toXml and overwritten by every parse; the protected constructors
	 * of subclasses set it directly.
	 */
	protected int invokeId;

	/**
	 * Zero means unknown; parseHeader only fills it while it is still zero, so a value set by
	 * setPreSerializedTimestamp survives parsing.
	 */
	private long senderTimestamp;

	/**
	 * Offset returned by the connection config for "now minus senderTimestamp"; while it is zero,
	 * normalizeTimestamp has no measured offset to apply.
	 */
	private long timeDifference;

	/**
	 * Non-zero offset that takes precedence over timeDifference in normalizeTimestamp and stops
	 * parse from measuring a difference.
	 */
	private long preSerializedTimestamp;

	private void parseVersion(final XmlNavigator doc) throws UnsupportedVersionException, XmlException
	{
		int version = doc.getAttributeInt("version");
		// Only version 2 is accepted; any other value aborts parsing before the header is read.
		if (version != 2)
		{
			throw new UnsupportedVersionException(version);
		}

	}

	private NamedMessageType parseHeader(XmlParser parser, XmlNavigator doc) throws XmlException
	{
		invokeId = doc.getAttributeInt("invokeID");
		if (senderTimestamp == 0)
		{
			// A missing or non-numeric attribute lands in the catch and leaves the timestamp at
			// zero, so parse skips the time-difference step.
			try
			{
				senderTimestamp = Long.parseLong(doc.getAttribute("senderTimestamp"));
			}
			catch (Exception ignore)
			{
				senderTimestamp = 0;
				logger.debug("Server does not send the senderTimestamp attribute");
			}
		}

		final NamedMessageType type = parser.getMessageType();
		// Fails here because the type's name is needed to select the message body element.
		if (type.equals(MessageType.UNKNOWN))
		{
			throw new XmlException("Could not determine Type of message!");
		}

		return type;
	}

	/**
	 * Collects each childName element under parentName into a HashMap from its keyAttribute value
	 * to its text; with duplicate keys the last element wins.
	 */
	public static Map readMap(XmlNavigator doc, String parentName, String childName, final String keyAttribute) throws XmlException
	{
		final Map map = new HashMap();
		doc.enterChild(parentName);
		doc.forEachChild(childName, new NodeAction() {
			public void apply(XmlNavigator subElement) throws XmlException
			{
				String key = subElement.getAttribute(keyAttribute);
				String value = subElement.getText();
				map.put(key, value);
			}
		});

		return map;
	}

	/**
	 * Writes each map entry as a subTag element with the key in keyAttrib and the value as text,
	 * all inside one mapTag element. Keys and values must be Strings or the casts throw
	 * ClassCastException. An empty map yields an empty mapTag element.
	 */
	public static void writeMap(XmlWriter writer, Map map, String mapTag, String subTag,
			String keyAttrib) throws MessageTooLargeException
	{
		writer.startElement(mapTag);
		Map attributeMap = new HashMap();
		for (final Iterator it = map.entrySet().iterator(); it.hasNext();)
		{
			// The attribute map is reused for every entry, so it is cleared to hold only the
			// current key.
			attributeMap.clear();
			final Entry entry = (Entry) it.next();
			attributeMap.put(keyAttrib, (String) entry.getKey());
			writer.putMap(subTag, attributeMap);
			writer.writeEmpty(((String) entry.getValue()).toString());
			writer.endElement(subTag);
		}
		writer.endElement(mapTag);

	}

	public void parse(String xml, ConnectionConfig config) throws UnsupportedVersionException, XmlException
	{
		final XmlParser parser = XmlHandlers.createParser(xml);
		final XmlNavigator doc = parser.getDocument();

		parseVersion(doc);

		final NamedMessageType type = parseHeader(parser, doc);
		// Measures the offset only when no pre-serialized offset is set and the header supplied a
		// timestamp. The config may replace the raw difference, and its return value is what gets
		// stored.
		if ((preSerializedTimestamp == 0) && (senderTimestamp != 0))
		{

			long currentNanoTime = Timing2.nanoTime();
			timeDifference = config.updateTimeDiffIfTooBigDifference(currentNanoTime - senderTimestamp);
			logger.debug("Timedifference: The server is " + Math.abs(timeDifference / 1000) + " s " +
					(timeDifference < 0 ? "before" : "after") + " client time. Sender timestamp is "
					+ senderTimestamp);

		}
		try
		{
			// The message body is the child named after the type; readFrom then reads relative to
			// that child.
			doc.enterChild(type.getName());
		}
		catch (XmlException xmle)
		{
			throw new XmlException("Could not select child " + type + "!");
		}

		readFrom(doc);

	}

	/**
	 * Shifts the timestamp by the pre serialized offset or, if none is set, by the measured time difference to the server.
	 */
	public long normalizeTimestamp(long timestamp)
	{
		// Example: with preSerializedTimestamp 0 and timeDifference 500, timestamp 1000 becomes
		// 1500; with preSerializedTimestamp 200 it becomes 1200 whatever timeDifference holds.
		long normalizeValue = 0;
		if (preSerializedTimestamp != 0)
		{
			logger.debug("Normalized pre serialized timestamp for " + getMessageType());
			normalizeValue = preSerializedTimestamp;
		}
		else if (timeDifference != 0)
		{
			logger.debug("Normalized timestamp for " + getMessageType());
			normalizeValue = timeDifference;
		}
		else
		{
			// weder preSerialized noch timeDifference wurden gesetzt, also keine normalisierung durchführen und
			// den originalen timestamp zurückgeben
			return timestamp;
		}

		return timestamp + normalizeValue;
	}

	public String toXml() throws MessageTooLargeException
	{

		logger.debug("creating xml constructor");
		// The steps must run in this order: startMessage, body, endMessage, getOutput. A
		// MessageTooLargeException from writeTo propagates to the caller.
		XmlResponseWriter writer = XmlHandlers.getMessageFactory();
		logger.debug("getting xml messageTagName");
		NamedMessageType type = getMessageType();
		logger.debug("writing xml-header for " + type.getName() + " on " + writer);
		writer.startMessage(invokeId, type);
		logger.debug("writing xml-Content");
		writeTo(writer.getElementWriter());
		logger.debug("writing xml end");
		writer.endMessage(type);
		logger.debug("creating xml-String");
		return writer.getOutput();
	}

	public void setInvokeId(int invokeId)
	{
		this.invokeId = invokeId;
	}

	public abstract NamedMessageType getMessageType();

	public void setPreSerializedTimestamp(long offset)
	{
		// senderTimestamp becomes now plus the offset, so a later parse keeps it and does not
		// measure. An offset of 0 leaves preSerializedTimestamp unset, so parse still measures a
		// difference.
		preSerializedTimestamp = offset;
		senderTimestamp = Timing2.nanoTime() + preSerializedTimestamp;
		logger.debug("Timedifference Pre serialized sender timestamp: The server is " + Math.abs(offset / 1000) + " s " +
				(offset < 0 ? "before" : "after") + " client time. Sender timestamp is "
				+ senderTimestamp);
	}

}
