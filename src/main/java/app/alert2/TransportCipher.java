/*
 * Performs a key exchange and then encrypts and decrypts messages. setPublicKey must come first;
 * it stores the server's RSA key as an exponent and a modulus, each Base64, joined by ";".
 * getPublicKey then makes a random 24-byte Triple-DES key and an 8-byte IV and returns them
 * RSA-encrypted and Base64-encoded. encrypt and decrypt use DESede in CBC mode with PKCS5 padding.
 * After each message, the matching IV becomes the XOR of the old IV with the first eight bytes of
 * that ciphertext. Both directions start from the same IV but advance separately, so both ends
 * must handle messages in the same order.
 */
package app.alert2;

import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.diagnostics.ByteUtils;
import app.diagnostics.Encryption;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import lombok.SneakyThrows;

public class TransportCipher implements Encryption.EncryptionProvider {

    private static final Logger2 logger = LoggerFactory2.getLogger(TransportCipher.class);

    private SecretKeySpec symmetricKey;
    private String serverPublicKey;

    private byte[] encryptIv;
    private byte[] decryptIv;

    /**
     * One SecureRandom supplies both the key and the IV bytes.
     */
    private SecureRandom random = new SecureRandom();

    /**
     * Key-factory algorithm and cipher transformation for the RSA step, using PKCS#1 v1.5 padding.
     */
    private static final String RSA_ALGORITHM = "RSA", ASYMETRIC_ALGORITHM = "RSA/ECB/PKCS1Padding";

    public TransportCipher() {
    }

    private String encodeForTransport(byte[] data) throws Encryption.EncryptionException {
        return Base64.encodeToString(rsaEncrypt(data), Base64.NO_WRAP);
    }


    /**
     * Byte by byte: an IV byte of 0x0F with a ciphertext byte of 0xF0 gives 0xFF. Ciphertext
     * shorter than 8 bytes is padded with zeros. The IV must have at least 8 bytes.
     */
    private byte[] xorIv(byte[] iv, byte[] cyphertext) {
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            result[i] = (byte) (iv[i] ^ (i < cyphertext.length ? cyphertext[i] : (byte) 0));
        }
        return result;
    }

    /**
     * A new cipher is made for every message because the IV changes after each one. getPublicKey
     * must have set the key and IV first.
     */
    private Cipher createDecryptCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, this.symmetricKey, new IvParameterSpec(this.decryptIv));
        return cipher;
    }

    private Cipher createEncryptCipher()
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, this.symmetricKey, new IvParameterSpec(this.encryptIv));
        return cipher;
    }

    private byte[] rsaEncrypt(byte[] data) throws Encryption.EncryptionException {
        try {
            logger.debug("Encrypting asymetrically");
            // Signum 1 reads the bytes as an unsigned magnitude, so a high first bit cannot make
            // the number negative.
            BigInteger modulus = new BigInteger(1, getModulus());
            BigInteger exponent = new BigInteger(1, getExponent());

            RSAPublicKeySpec rsa = new RSAPublicKeySpec(modulus, exponent);

            KeyFactory factory = KeyFactory.getInstance(TransportCipher.RSA_ALGORITHM);
            PublicKey publicKey = factory.generatePublic(rsa);
            Cipher cipher = Cipher.getInstance(ASYMETRIC_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 accepts at most the modulus length minus 11 bytes. The 32-byte key
            // payload therefore needs a modulus of at least 43 bytes.
            return cipher.doFinal(data);
        } catch (Exception e) {
            logger.error("Could not encrypt asymetric", e);
            throw new Encryption.EncryptionException("Could not encryxpt with RSA: " + e.toString());

        }
    }

    private byte[] randomBytes(int length) {
        byte[] result = new byte[length];
        this.random.nextBytes(result);
        return result;
    }

    private byte[] getExponent() {
        // Part 0 of the ";"-split key is the exponent and part 1 is the modulus. A key without ";"
        // makes getModulus throw ArrayIndexOutOfBoundsException.
        String exponent = this.serverPublicKey.split(";")[0];
        logger.debug("Exponent is " + exponent);
        return Base64.decode(this.serverPublicKey.split(";")[0], Base64.NO_WRAP);
    }

    private byte[] getModulus() {
        String modulus = this.serverPublicKey.split(";")[1];
        logger.debug("Modulus is " + modulus);
        return Base64.decode(this.serverPublicKey.split(";")[1], Base64.NO_WRAP);
    }


    @SneakyThrows
    @Override
    public String getPublicKey() {
        try {
            logger.debug("Creating key for symeteric encryption");
            this.encryptIv = randomBytes(8);
            // Both fields start on the same array. xorIv always returns a new array, so advancing
            // one IV never changes the other.
            this.decryptIv = this.encryptIv;

            // 24 bytes form the three 8-byte parts of a DESede key.
            byte[] symetricKey = randomBytes(24);
            logger.debug("SymetricKey is generated");

            this.symmetricKey = new SecretKeySpec(symetricKey, "DESede");
            // The 32-byte payload is the 8-byte IV followed by the 24-byte key, in that order.
            final String encrypted = encodeForTransport(ByteUtils.concat(this.encryptIv, symetricKey));
            logger.debug("Encrypted for transport " + encrypted);
            return encrypted;
        } catch (Exception e) {
            logger.error("Could not initialize Encryption", e);
            throw new Encryption.EncryptionException("Could not initialize Encryption: " + e.toString());
        }
    }

    @Override
    public void setPublicKey(String serverPublicKey) {
        logger.debug("Setting serverPublicKey to " + serverPublicKey);
        this.serverPublicKey = serverPublicKey;
    }

    @Override
    public String decrypt(String encrypted) throws Encryption.EncryptionException {
        try {
            logger.debug("Decrypting " + encrypted);
            Cipher d = createDecryptCipher();
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            String result = new String(d.doFinal(data), "UTF-8");
            logger.debug("Decrypting-IV is: " + Base64.encodeToString(d.getIV(), Base64.DEFAULT));
            logger.debug("Decrypted message");
            // The IV advances only after doFinal succeeds. A failed decryption leaves it
            // unchanged, and it advances using the ciphertext as received.
            advanceDecryptIv(data);
            return result;
        } catch (Exception e) {
            logger.error("Error during decryption.", e);
            throw new Encryption.EncryptionException("Could not decrypt " + encrypted + ", Cause: " + e.toString());
        }
    }

    @SneakyThrows
    @Override
    public String encrypt(String unencrypted) {
        try {
            logger.debug("Encrypting message");
            Cipher e = createEncryptCipher();
            byte[] data = e.doFinal(unencrypted.getBytes("UTF-8"));
            logger.debug("Encrypting-IV is: " + Base64.encodeToString(e.getIV(), Base64.DEFAULT));
            final String result = Base64.encodeToString(data, Base64.NO_WRAP);
            logger.debug("Encrypted to " + result);
            // Advances using the ciphertext just produced, so the peer's decrypt IV stays in step.
            advanceEncryptIv(data);
            return result;
        } catch (Exception e) {
            logger.warn("Error during encryption", e);
            throw new Encryption.EncryptionException("Could not encrypt, Cause: " + e.toString());
        }
    }

    protected void advanceEncryptIv(byte[] cyphertext) {
        this.encryptIv = xorIv(this.encryptIv, cyphertext);
    }

    protected void advanceDecryptIv(byte[] cyphertext) {
        this.decryptIv = xorIv(this.decryptIv, cyphertext);
    }


}
