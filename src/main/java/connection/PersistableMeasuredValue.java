/*
 * Restores a MeasuredValueSet from a stream: unpersist reads one modified-UTF string with readUTF,
 * parses it as XML and passes the result to readFrom. An XmlException is only logged, while an
 * IOException from reading propagates to the caller.
 */
package connection;

import ch.welvemex.mobile.com.xml.entities.MeasuredValueSet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

import app.xml.XmlException;
import app.xml.XmlHandlers;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class PersistableMeasuredValue extends MeasuredValueSet implements Unpersistable {

	private static final Logger2 log = LoggerFactory2.getLogger(PersistableMeasuredValue.class);

	public PersistableMeasuredValue() {
		super();
	}

	public PersistableMeasuredValue(Map values, long receivedAt, long expireTimestamp) {
		super(values, receivedAt, expireTimestamp);
	}

	@Override
	public void unpersist(DataInputStream dis) throws IOException {
		try {
			readFrom(XmlHandlers.createParser(dis.readUTF()).parse());
		}
		catch (XmlException e) {
			log.error("Exception while unpersisting PersistableMeasuredValue.", e);
		}
	}


}
