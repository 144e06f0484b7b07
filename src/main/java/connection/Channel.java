package connection;

/**
 * Byte sink whose write reports a boolean result and declares no checked exception.
 */
public interface Channel {

    public boolean finalizeStream();

    public boolean write(byte[] value);
}
