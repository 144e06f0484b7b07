package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.xml.IXMLConstructor;
import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLHandlerFactory;
import ch.welvemex.mobile.com.xml.XMLWriter;
import ch.welvemex.mobile.com.xml.entities.MeasuredValue;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * The Class PersistableMeasuredValue. Extends MeasuredValue and implements Persistable. This is used for storing MeasuredValues.
 */
public class PersistableMeasuredValue extends MeasuredValue implements Persistable {

    /** The log. */
    private static final Logger log = LoggerFactory.getLogger(PersistableMeasuredValue.class);

    /**
     * Create an empty PersistableMeasuredValue.
     */
    public PersistableMeasuredValue() {
    }

    /**
     * Create a PersistableMeasuredValue.
     *
     * @param v the value
     * @param start the start
     * @param end the end
     */
    public PersistableMeasuredValue(Map<String, String> v, long start, long end) {
        // The map and the start/end times are handed to MeasuredValue unchanged.
        super(v, start, end);
    }

    /**
     * Persist.
     *
     * @param dos the dos
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void persist(DataOutputStream dos) throws IOException {
        IXMLConstructor xml;

        xml = XMLHandlerFactory.getConstructor();
        XMLWriter w = xml.getWriter();
        try {
            this.toXML(w);
            // writeUTF accepts at most 65535 encoded bytes; longer XML throws
            // UTFDataFormatException.
            dos.writeUTF(xml.getXML());
        } catch (XMLException e) {
            // On an XML error no string is written for this value, and an IOException is thrown.
            log.error("Exception while persisting PersistableMeasuredValue.", e);
            throw new IOException("Exception while persisting PersistableMeasuredValue.", e);
        }
    }

    /**
     * Unpersist.
     *
     * @param dis the dis
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void unpersist(DataInputStream dis) throws IOException {
        try {
            // Reads exactly one UTF string, which is the counterpart of persist. Parse errors are
            // logged and thrown as IOException.
            this.fromXML(XMLHandlerFactory.getParser(dis.readUTF()).getReader());
        } catch (ParseException e) {
            log.error("Exception while unpersisting PersistableMeasuredValue.", e);
            throw new IOException("Exception while unpersisting PersistableMeasuredValue.", e);
        }
    }
}
