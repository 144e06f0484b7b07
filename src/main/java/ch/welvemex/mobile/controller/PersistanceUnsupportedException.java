package ch.welvemex.mobile.controller;

/**
 * The Class PersistanceUnsupportedException.
 */
public class PersistanceUnsupportedException extends Exception {

    /**
     * Instantiates a new persistance unsupported exception.
     */
    public PersistanceUnsupportedException() {
        // Signals that data could not be read from or written to persistent storage.
        super();
    }

    /**
     * Instantiates a new persistance unsupported exception.
     *
     * @param detailMessage the detail message
     */
    public PersistanceUnsupportedException(String detailMessage) {
        // The message is passed on unchanged and returned by getMessage().
        super(detailMessage);
    }
}
