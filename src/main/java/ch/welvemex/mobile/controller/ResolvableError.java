package ch.welvemex.mobile.controller;

/**
 * A ResolvableError is an error which may be resolved later on.
 * 
 */
public abstract class ResolvableError {
    /** The error id. */
    protected int id;

    /** The message. */
    protected String message;

    /**
     * Indicates that the error could not be resolved.
     */
    public abstract void notResolvable();

    /**
     * Indicates that the error has been resolved.
     */
    public abstract void resolved();

    /**
     * Instantiates a new resolvable error.
     * 
     * @param id
     *            the id
     * @param message
     *            the message
     */
    public ResolvableError(int id, String message) {
        // Subclasses decide what notResolvable() and resolved() do; id and message are kept as
        // given.
        this.id = id;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ResolvableError [id=" + id + ", message=" + message + "]";
    }

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public int getErrorID() {
        return id;
    }

    /**
     * Gets the message.
     * 
     * @return the message
     */
    public String getMessage() {
        return message;
    }

}
