package ch.welvemex.mobile.com.rspmd;

/**
 * Indicates that the remote peer has sent an invalid byte sequence for RSPMD.
 */
public class InvalidByteSequenceException extends Exception {

}
