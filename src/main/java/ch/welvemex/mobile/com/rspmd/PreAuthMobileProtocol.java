/*
 * Runs the client side of a pre-authentication handshake over an ISocket. It sends a fixed 58-byte
 * request carrying a SHA-256 hash of the password and a timestamp, and lets the server supply its
 * own timestamp for one resend if the time check fails. It then checks the server's proof of the
 * same password, optionally switches the socket to TLS, and finishes with an exchange keyed on the
 * API session key that the server answers with its own hash. Every outcome, including an
 * IOException, comes back as an AuthResponse rather than a thrown exception.
 */
package ch.welvemex.mobile.com.rspmd;

import app.diagnostics.ByteUtils;
import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.com.StreamUtilities;
import ch.welvemex.mobile.common.ArrayUtils;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PreAuthMobileProtocol {

    /**
     * The ordinal of the chosen purpose is sent as request byte 25 (PurposeRSPMD 0, PurposeConfig
     * 1, PurposeAttachment 2), so reordering these constants changes what goes on the wire.
     */
    public enum ConnectionPurpose {
        PurposeRSPMD,
        PurposeConfig,
        PurposeAttachment
    }

    public static final String ConfirmAuthenticationResponse = "OK";

    /**
     * Server errors and client errors share one byte space. The second byte of a server reply is
     * passed through as errorCode, while ErrorUnknown, ErrorTlsError, ErrorAuthRejected and
     * ErrorInvalidServerHash are also produced locally.
     */
    public static final byte ErrorBytesTooManyConcurrentRequests = 0x01;
    public static final byte ErrorBytesInstanceUnknown = 0x02;
    public static final byte ErrorBytesNoInstanceReceived = 0x03;
    public static final byte ErrorNoTimestamp = 0x04;
    public static final byte ErrorNoPurpose = 0x05;
    public static final byte ErrorNegativeTimestamp = 0x06;
    public static final byte ErrorTooMuchDeviation = 0x07;
    public static final byte ErrorNoPreauthHash = 0x08;
    public static final byte ErrorInvalidPreauthHash = 0x09;
    public static final byte ErrorMissingAuthResponse = 0x0A;
    public static final byte ErrorNotSupported = 0x0B;
    public static final byte ErrorUnknown = 0x0C;
    public static final byte ErrorTlsError = 0x0D;
    public static final byte ErrorAuthRejected = 0x0E;
    public static final byte ErrorInvalidServerHash = 0x0F;

    /**
     * Result of the handshake. When success is false, errorCode holds one of the codes above (or a
     * raw server byte) and debug holds readable text. On success, errorCode is 0.
     */
    public static class AuthResponse {
        public boolean success;
        public byte errorCode;
        public String debug;
        public boolean isTls;

        public long serverTimestamp;

        /**
         * Builds a failed result. isTls stays false even if TLS was already established on the
         * connection.
         */
        public static AuthResponse FromError(byte errorCode, String debug) {
            var authResponse = new AuthResponse();
            authResponse.errorCode = errorCode;
            authResponse.debug = debug;
            authResponse.success = false;
            return authResponse;
        }
    }

    public static AuthResponse doPreAuthForMobileClient(ISocket connection, String instanceId, String password, String apiSessionKey,
                                                        int appInstanceHash, String appInstanceLogId, ConnectionPurpose purpose) {
        try {
            AuthResponse authResponse = new AuthResponse();
            authResponse.success = false;
            authResponse.errorCode = ErrorUnknown;

            // Layout: byte 0 is the fixed value 0x25, bytes 1-16 are the instance id, 17-24 the
            // timestamp, 25 the purpose, and 26-57 the SHA-256 hash (1+16+8+1+32 = 58).
            byte[] rtPreauthDataBuf = new byte[58];

            rtPreauthDataBuf[0] = 0x25;

            byte[] instanceIdBytes = StringUtilities.hexStringToByteArray(instanceId);
            // instanceId must decode from hex to at least 16 bytes and only the first 16 are sent.
            // A shorter array makes arraycopy throw, and that exception is not caught below.
            System.arraycopy(instanceIdBytes, 0, rtPreauthDataBuf, 1, 16);

            long timestamp = Timing.currentMillisSinceJanuary1970();
            byte[] timestampBytes = ByteUtils.longToBytes(timestamp);

            System.arraycopy(timestampBytes, 0, rtPreauthDataBuf, 17, 8);

            // The ordinal fits in one byte because the enum has three constants.
            byte purposeByte = (byte) purpose.ordinal();

            rtPreauthDataBuf[25] = purposeByte;

            byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
            byte[] preAuthBytes = ArrayUtils.mergeArrays(passwordBytes, timestampBytes);

            // The hash covers the password's UTF-8 bytes followed by the same 8 timestamp bytes
            // placed in the buffer, so the server can recompute it from the request alone.
            byte[] hashValue = ByteUtils.sha256(preAuthBytes);

            System.arraycopy(hashValue, 0, rtPreauthDataBuf, 26, 32);

            connection.write(rtPreauthDataBuf);

            InputStream is = connection.getRawInputStream();

            byte[] response = StreamUtilities.readBlocking(is, 2);

            // The reply is two bytes. A first byte of 0x01 means an error whose code is in the
            // second byte, and 0x02 means the server accepted the request and continues.
            if (response[0] == 0x01) {
                // Fehler
                if (response[1] == ErrorTooMuchDeviation || response[1] == ErrorNegativeTimestamp) {
                    // Wenn der Fehler ist, das sich der Server Timestamp
                    // geändert hat, dann senden wir den HASH/Timestamp erneuert.
                    timestampBytes = StreamUtilities.readBlocking(is, 8);

                    // Only the timestamp and hash are replaced; the instance id and purpose bytes
                    // stay as first sent. timestampBytes now holds the server's value, which the
                    // server check hash further down also uses.
                    System.arraycopy(timestampBytes, 0, rtPreauthDataBuf, 17, 8);

                    preAuthBytes = ArrayUtils.mergeArrays(passwordBytes, timestampBytes);
                    hashValue = ByteUtils.sha256(preAuthBytes);

                    System.arraycopy(hashValue, 0, rtPreauthDataBuf, 26, 32);

                    connection.write(rtPreauthDataBuf);

                    response = StreamUtilities.readBlocking(is, 2);

                    // Only one resend is made. Any reply other than 0x02, including another timing
                    // error, ends the handshake.
                    if (response[0] != 0x02) {

                        return AuthResponse.FromError(response[1], "PreAuth Protocol Error; expected 0x02 after recalculation of pre auth hash");
                    }

                } else {
                    return AuthResponse.FromError(response[1], "PreAuth Error " + response[1]);
                }
            }
            if (response[0] == 0x02) {

                boolean tlsEnabled;

                // After 0x02, the second byte selects plain (0x00) or TLS (0x01). Any other value
                // is returned as the error code.
                if (response[1] == 0x00) {
                    tlsEnabled = false;
                } else if (response[1] == 0x01) {
                    tlsEnabled = true;
                } else {
                    return AuthResponse.FromError(response[1], "PreAuth Protocol Error " + response[1]);
                }

                // besorge noch den hash...
                byte[] basePasswordBytes = (password + "Server").getBytes(StandardCharsets.UTF_8);
                // The server proves it knows the password by hashing the password plus the literal
                // "Server" with the timestamp that was last sent. The 32 received bytes must match
                // exactly before anything else proceeds.
                byte[] authRespHash = ArrayUtils.mergeArrays(basePasswordBytes, timestampBytes);
                byte[] serverCheckHash = ByteUtils.sha256(authRespHash);

                byte[] receivedServerCheckHash = StreamUtilities.readBlocking(is, 32);

                if (serverCheckHash.length != 0 && serverCheckHash.length == receivedServerCheckHash.length && Arrays.equals(serverCheckHash, receivedServerCheckHash)) {
                    if (tlsEnabled) {
                        try {
                            // The switch happens only after the server check, on the plain stream.
                            // The input stream is fetched again afterwards because reads must then
                            // go through the TLS layer.
                            connection.switchToTLS(false, false, false);

                            authResponse.isTls = true;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            return AuthResponse.FromError(ErrorTlsError, "Error establishing TLS: " + e.getMessage());
                        }
                        is = connection.getRawInputStream();
                    }

                    // Read over TLS when it is enabled. This server timestamp string is the
                    // challenge mixed into the next hash.
                    String serverTimeStamp = StreamUtilities.readString(is);

                    byte[] appInstanceHashBytes = ByteUtils.intToBytes(appInstanceHash);
                    byte[] appInstanceLogIdBytes = appInstanceLogId.getBytes(StandardCharsets.UTF_8);

                    // Hash input order: session key, server timestamp, app instance hash bytes,
                    // log id bytes. The server must concatenate the same way.
                    byte[] authRequestHash =
                            ByteUtils.sha256(ArrayUtils.mergeArrays(apiSessionKey.getBytes(StandardCharsets.UTF_8), serverTimeStamp.getBytes(StandardCharsets.UTF_8),
                                    appInstanceHashBytes, appInstanceLogIdBytes));
                    // Send order is the hash, the app instance hash bytes, the log id length as
                    // int bytes, then the log id itself. The length prefix lets the server read
                    // the variable-length id.
                    connection.write(authRequestHash);
                    connection.write(appInstanceHashBytes);
                    connection.write(ByteUtils.intToBytes(appInstanceLogIdBytes.length));
                    connection.write(appInstanceLogIdBytes);

                    // One status byte decides the outcome: 0x00 means accepted, -1 means the
                    // stream ended, and any other value is followed by a rejection message string.
                    int b = connection.read();

                    if (b == 0x00) {
                        // jetzt folgt noch der ServerResponseHash. raus damit
                        byte[] serverResponseHashBytes = StreamUtilities.readBlocking(connection.getRawInputStream(), 32);

                        // The expected server hash reuses authRequestHash in place of the
                        // timestamp, which ties the server's answer to this particular request.
                        byte[] checkedServerResponseHashBytes = ByteUtils.sha256(ArrayUtils.mergeArrays(apiSessionKey.getBytes(StandardCharsets.UTF_8), authRequestHash, appInstanceHashBytes, appInstanceLogIdBytes));

                        if (checkedServerResponseHashBytes.length != 0 && checkedServerResponseHashBytes.length == serverResponseHashBytes.length && Arrays.equals(checkedServerResponseHashBytes, serverResponseHashBytes)) {
                            authResponse.success = true;
                            authResponse.errorCode = 0;
                            return authResponse;
                        } else {
                            return AuthResponse.FromError(ErrorInvalidServerHash, "ServerHash Invalid Error");
                        }

                    } else if (b == -1) {
                        return AuthResponse.FromError(ErrorAuthRejected, "Socket closed");
                    }

                    // Reached for any status byte other than 0x00 or -1. The string that follows
                    // is kept as the rejection reason.
                    authResponse.debug = StreamUtilities.readString(connection.getRawInputStream());
                    authResponse.success = false;
                    authResponse.errorCode = ErrorAuthRejected;
                    return authResponse;

                } else {
                    return AuthResponse.FromError(ErrorInvalidServerHash, "PreAuth ServerHash Invalid Error");
                }
            }

            // Reached when the first reply byte is neither 0x01 nor 0x02.
            return AuthResponse.FromError(response[1], "PreAuth Protocol Error " + response[1]);

        } catch (IOException e) {
            // I/O failures at any step, including a short read, become ErrorUnknown with the
            // exception message.
            return AuthResponse.FromError(ErrorUnknown, "Error: " + e.getMessage());
        }
    }


}
