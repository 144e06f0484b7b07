/*
 * Decrypts AES-CBC data with PKCS5 padding, using a key derived from a password with
 * PBKDF2-HMAC-SHA1. decrypt takes text holding a Base64 IV and Base64 ciphertext joined by a
 * delimiter, and returns the trimmed UTF-8 plaintext or null. decryptBytes takes raw bytes with
 * the IV in front and passes every failure to the caller. Both methods rebuild the key through
 * deriveKey on each call.
 */
package app.biometric;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public abstract class AesCrypto {

    private static final Logger2 log = LoggerFactory2.getLogger(AesCrypto.class);

    public static String decrypt( String password, String encrypted, String delim ) {
        // delim is a regular expression for String.split, so characters such as '|' or '.' must be
        // escaped by the caller. Only parts[0] and parts[1] are read. Fewer than two parts, or
        // invalid Base64, throws here, before the try block, so those errors reach the caller.
        String[] parts = encrypted.split( delim );

        byte[] iv = Base64.decode( parts[0], Base64.DEFAULT );
        byte[] part1 = Base64.decode( parts[1], Base64.DEFAULT );
        try {
            IvParameterSpec ivspec = new IvParameterSpec( iv );
            byte[] secretkey = deriveKey(password);
            SecretKeySpec secretKeySpec = new SecretKeySpec( secretkey, "AES" );
            Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5PADDING" );
            cipher.init( Cipher.DECRYPT_MODE, secretKeySpec, ivspec );

            byte[] decryptedValueBytes = cipher.doFinal( part1 );
            // Surrounding whitespace is trimmed. A value that is empty after trimming falls
            // through to the null return, the same result as a failure.
            String decryptedValue = new String( decryptedValueBytes, StandardCharsets.UTF_8 ).trim();

            if ( !StringUtils.isEmpty( decryptedValue ) ) {
                return decryptedValue;
            }
        } catch ( javax.crypto.BadPaddingException ee ) {
            // A padding mismatch after decryption usually means the key was derived from a
            // different password. Here it is only logged and null is returned.
            log.warn( "Wrong password, please enter again" );
        } catch ( Exception e ) {
            log.info( "CIPHER: ERROR" + e );
            System.out.println( "Error while decrypting: " + e.toString() );
        }
        return null;
    }

    public static byte[] decryptBytes( String password, byte[] encrypted ) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The first 16 bytes are the IV
        byte[] iv = Arrays.copyOfRange(encrypted, 0, 16);
        // For a 48-byte input, bytes 0–15 become the IV and bytes 16–47 the ciphertext. Input
        // shorter than 16 bytes makes this copy throw. A remainder that is not a multiple of 16
        // makes doFinal throw IllegalBlockSizeException.
        byte[] part1 = Arrays.copyOfRange(encrypted, 16, encrypted.length);

        IvParameterSpec ivspec = new IvParameterSpec(iv);
        byte[] secretkey = deriveKey(password);
        SecretKeySpec secretKeySpec = new SecretKeySpec(secretkey, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivspec);

        return cipher.doFinal(part1);
    }

    /**
     * The salt and the iteration count are fixed, so the same password always yields the same key.
     * The 256-bit length gives a 32-byte key, which selects AES-256.
     */
    private static byte[] deriveKey( String password ) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // placeholder salt, replace with the real one
        byte[] passwordSalt = {0, 0, 0, 0, 0, 0, 0, 0};
        PBEKeySpec password1 = new PBEKeySpec( password.toCharArray(), passwordSalt, 1000, 256 );

        SecretKeyFactory f = SecretKeyFactory.getInstance( "PBKDF2WithHmacSHA1" );

        return f.generateSecret( password1 ).getEncoded();
    }
}
