/*
 * Names of the RSPMD envelope element and its attributes, plus the protocol version that
 * XMLConstructor writes.
 */
package ch.welvemex.mobile.com.xml;

public interface XMLConstants {
    public static final String RSPMD_TAG = "RSPMD";
    public static final String VERSION_TAG = "version";
    public final static int VERSION = 2;
    public final static String INVOKE_ID_TAG = "invokeID";
    public final static String SENDER_TIMESTAMP = "senderTimestamp";
}
