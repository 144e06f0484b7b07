package ch.welvemex.mobile.controller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The Interface Persistable. This interface indicates, that objects of implementing classes can be persisted to and read from an OutputStream.
 */
public interface Persistable {

    /**
     * Persist.
     *
     * @param dos the dos
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void persist(DataOutputStream dos) throws IOException;

    /**
     * Unpersist.
     *
     * @param dis the dis
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void unpersist(DataInputStream dis) throws IOException;
}
