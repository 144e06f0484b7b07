/*
 * Decrypts AES/CBC data with a key that is derived from a password via PBKDF2 with HMAC-SHA1. The
 * text variant takes a Base64 IV and a Base64 ciphertext joined by a separator, and it returns a
 * trimmed UTF-8 string or null. The byte variant takes raw bytes with a 16-byte IV in front and
 * throws on any failure.
 */
package ch.welvemex.novaalert.util;

import android.util.Base64;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final Logger log = LoggerFactory.getLogger(CryptoUtils.class);


    public static String decrypt(String password, String key, String seperator) {
        // String.split treats the separator as a regular expression. The split and the Base64
        // decoding run outside the try, so a missing separator or invalid Base64 throws instead of
        // returning null.
        String[] keyParts = key.split(seperator);

        byte[] ivKey = Base64.decode(keyParts[0], Base64.DEFAULT);
        byte[] encrypted = Base64.decode(keyParts[1], Base64.DEFAULT);

        try {
            IvParameterSpec iv = new IvParameterSpec(ivKey);
            byte[] passwordKey = getPasswordBasedKey(password);

            SecretKeySpec skeySpec = new SecretKeySpec(passwordKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(encrypted);
            String decrypted = new String(original, StandardCharsets.UTF_8).trim();
            // A plaintext that is empty after trimming also ends in null, the same result as a
            // wrong password or any caught exception.
            if (!StringUtilities.isNullOrEmpty(decrypted)) {
                return decrypted;
            }
        } catch (BadPaddingException e) {
            log.warn("Wrong password, please enter again");
        } catch (Exception e) {
            log.info("CIPHER: ERROR" + e);
            System.out.println("Error while decrypting: " + e.toString());
        }
        return null;
    }

    public static byte[] decrypt(String password, byte[] encrypted) throws Exception {


        // The first 16 bytes are the IV and the rest is the ciphertext. Input shorter than 16
        // bytes makes the second copyOfRange throw, because its start index passes its end.
        byte[] ivKey = Arrays.copyOfRange(encrypted, 0, 16);
        byte[] encryptedKey = Arrays.copyOfRange(encrypted, 16, encrypted.length);

        IvParameterSpec iv = new IvParameterSpec(ivKey);
        byte[] passwordKey = getPasswordBasedKey(password);

        SecretKeySpec skeySpec = new SecretKeySpec(passwordKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(encryptedKey);
    }

    private static byte[] getPasswordBasedKey(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // salt for deriving the key from the password
        byte[] salt = {0, 0, 0, 0, 0, 0, 0, 0};
        // Runs 1000 iterations and yields a 256-bit key, which selects AES-256.
        PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(pbeKeySpec).getEncoded();
    }
}
