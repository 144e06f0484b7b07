/*
 * Encrypts messages with DESede in CBC mode under a session key that is sent to the peer wrapped
 * with an RSA public key. setEncryptingPublicKey must be called with "exponent;modulus" in Base64
 * before createEncryptedSymetricParameter. That method draws a random 24-byte key and an 8-byte
 * IV, sets both IV chains to that IV and returns the IV and key RSA-encrypted and Base64-encoded.
 * After that, encrypt and decrypt can be called. Each call uses its own IV chain and then moves
 * that chain on by XORing in the start of the ciphertext, so both sides must process messages in
 * the same order to stay in step.
 */
package ch.welvemex.androidbase.providers;

import android.util.Base64;

import ch.welvemex.mobile.common.ArrayUtils;
import ch.welvemex.mobile.common.EncryptionManager;
import ch.welvemex.mobile.common.EncryptionManager.EncryptionException;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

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

public class AndroidEncryptionProvider implements EncryptionManager.EncryptionProvider {

	private static final Logger log = LoggerFactory.getLogger(AndroidEncryptionProvider.class);

	private static final String PUBLIC_KEY_SEPARATOR = ";";

	// asymetric
	private static final String ASYMETRIC_ALGORITHM_NAME = "RSA";
	
	private static final String ASYMETRIC_ALGORITHM_FULL = "RSA/ECB/PKCS1Padding";

	// symetric
	private static final String SYMETRIC_ALGORITHM_NAME = "DESede";
	
	private static final String SYMETRIC_ALGORITHM_FULL = SYMETRIC_ALGORITHM_NAME+"/CBC/PKCS5Padding";
	
	// Size of iv parameter in symetric ciphering
	private static final int SYMETRIC_IV_LENGHT = 8;
	
	// Size of key in symetric ciphering
	private static final int SYMETRIC_KEY_LENGHT = 24;

	// Random source for symetric key and IV
	private SecureRandom random = new SecureRandom();

	// symetric encryption & decryption
	private SecretKeySpec symetricKey;

	// symetric encryption
	private byte[] encryptionIV;

	// symetric decryption
	private byte[] decryptionIV;

	// server public key ("exponent;modulus"), used to encrypt the symetric parameters
	private String serverPublicKey;

	@SuppressWarnings("deprecation")
	@Override
	public String encrypt(String plainString) throws EncryptionException {
		try {
			log.debug("Encrypting message");
			// The cipher is built from the current encryption IV, which changes after every
			// message, so a fresh Cipher is needed on each call.
			Cipher c = createEncryptionCipher();
			byte[] plain = plainString.getBytes("UTF-8");
			byte[] cipherBytes = c.doFinal(plain);
			
			log.debug("Encrypting-IV is: " + Base64.encodeToString(c.getIV(), Base64.DEFAULT));
			
			String cipherString = Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
			log.debug("Encrypted to " + cipherString);
			// The chain moves on only after a successful encryption. The peer must apply the same
			// step to this ciphertext before it decrypts the next message.
			updateEncryptionIV(cipherBytes);

			return cipherString;
		} catch (Exception e) {
			log.debug("Error during encryption", e);
			// Any failure, including an encrypt call made before a key exists, surfaces as an
			// EncryptionException that carries only the cause's text.
			throw new EncryptionException("Could not encrypt, Cause: " + e.toString());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public String decrypt(String cypherTextString) throws EncryptionException {
		try {
			log.debug("Decrypting " + cypherTextString);
			Cipher c = createDecryptionCipher();

			// NO_WRAP matches the encoding used by encrypt, so the input is expected as one
			// unbroken Base64 line.
			byte[] cipherBytes = Base64.decode(cypherTextString, Base64.NO_WRAP);
			byte[] plain = c.doFinal(cipherBytes);
			String result = new String(plain, "UTF-8");
			
			log.debug("Decrypting-IV is: " + Base64.encodeToString(c.getIV(), Base64.DEFAULT));
			
			log.debug("Decrypted message");
			// The decryption chain is updated from the received ciphertext, the same bytes the
			// sender used to update its encryption chain.
			updateDecryptionIV(cipherBytes);
			return result;
		} catch (Exception e) {
			log.error("Error during decryption.", e);
			throw new EncryptionException("Could not decrypt " + cypherTextString + ", Cause: " + e.toString());
		}
	}

	protected void updateEncryptionIV(byte[] byteValue) {
		encryptionIV = calculateNextIV(encryptionIV, byteValue);
	}

	protected void updateDecryptionIV(byte[] byteValue) {
		decryptionIV = calculateNextIV(decryptionIV, byteValue);
	}

	/**
	 * Each IV byte is XORed with the matching ciphertext byte, and positions past the end of the
	 * value are XORed with 0 and so stay unchanged. Example: IV byte 0x01 and ciphertext byte 0x0F
	 * give 0x0E.
	 */
	private byte[] calculateNextIV(byte[] currentIV, byte[] byteValue) {
		byte[] result = new byte[SYMETRIC_IV_LENGHT];
		for (int i = 0; i < SYMETRIC_IV_LENGHT; i++) {
			byte originalByte = currentIV[i];
			byte nextByte = (byte) 0;
			if (i < byteValue.length) {
				nextByte = byteValue[i];
			}
			result[i] = (byte) (originalByte ^ nextByte);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	public String createEncryptedSymetricParameter() throws EncryptionException {
		try {
			log.debug("Creating key for symeteric encryption");
			byte[] newSymetricKey = generateRandom(SYMETRIC_KEY_LENGHT);
			byte[] newIV = generateRandom(SYMETRIC_IV_LENGHT);

			// Both chains start from the same IV and then move apart, because one follows sent
			// messages and the other follows received ones.
			encryptionIV = newIV;
			decryptionIV = newIV;
			log.debug("SymetricKey created");
			symetricKey = new SecretKeySpec(newSymetricKey, SYMETRIC_ALGORITHM_NAME);

			// The IV comes first, followed by the key, 32 bytes in all. The receiver must split
			// them in that order, and with PKCS1 padding the RSA modulus must be at least 43 bytes
			// long to hold them.
			byte[] dataToTransport = ArrayUtils.mergeArrays(new byte[][] { newIV, newSymetricKey });

			String result = asPublicTransferable(dataToTransport);
			log.debug("Encrypted for transport " + result);
			return result;
		} catch (Exception e) {
			log.error("Could not initialize Encryption", e);
			throw new EncryptionException("Could not initialize Encryption: " + e.toString());
		}
	}

	@Override
	public void setEncryptingPublicKey(String publicKey) {
		log.debug("Setting serverPublicKey to " + publicKey);
		this.serverPublicKey = publicKey;
	}

	private byte[] encryptWithAsymetric(byte[] plain) throws EncryptionException {
		try {
			log.debug("Encrypting asymetrically " + plain.length + " bytes");
			// The signum 1 reads the decoded bytes as an unsigned positive number, so a leading
			// byte with its high bit set is not taken as negative.
			BigInteger modulus = new BigInteger(1, parseModulusPart());
			BigInteger exponent = new BigInteger(1, parseExponentPart());

			RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
			KeyFactory fact = KeyFactory.getInstance(ASYMETRIC_ALGORITHM_NAME);
			PublicKey pub = fact.generatePublic(spec);

			final Cipher cipher = Cipher.getInstance(ASYMETRIC_ALGORITHM_FULL);

			cipher.init(Cipher.ENCRYPT_MODE, pub);

			return cipher.doFinal(plain);
		} catch (Exception e) {
			log.error("Could not encrypt asymetric", e);
			throw new EncryptionException("Could not encryxpt with RSA: " + e.toString());
		}

	}

	private byte[] parseExponentPart() {
		// The key string is expected as "exponent;modulus". If the separator is missing, index 1
		// fails in parseModulusPart, and the caught exception becomes an EncryptionException.
		String exponentPart = this.serverPublicKey.split(PUBLIC_KEY_SEPARATOR)[0];

		log.debug("Exponent is " + exponentPart);

		return Base64.decode(exponentPart, Base64.NO_WRAP);
	}

	private byte[] parseModulusPart() {
		String modulusPart = this.serverPublicKey.split(PUBLIC_KEY_SEPARATOR)[1];

		log.debug("Modulus is " + modulusPart);

		return Base64.decode(modulusPart, Base64.NO_WRAP);
	}

	private Cipher createDecryptionCipher() throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException {
		final Cipher cipher = Cipher.getInstance(SYMETRIC_ALGORITHM_FULL);

		cipher.init(Cipher.DECRYPT_MODE, symetricKey, new IvParameterSpec(decryptionIV));
		return cipher;
	}

	private byte[] generateRandom(int length) {
		byte[] result = new byte[length];
		random.nextBytes(result);
		return result;
	}

	private Cipher createEncryptionCipher() throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException {
		final Cipher cipher = Cipher.getInstance(SYMETRIC_ALGORITHM_FULL);

		cipher.init(Cipher.ENCRYPT_MODE, symetricKey, new IvParameterSpec(encryptionIV));
		return cipher;
	}

	@SuppressWarnings("deprecation")
	private String asPublicTransferable(byte[] encodedData) throws EncryptionException {
		return Base64.encodeToString(encryptWithAsymetric(encodedData), Base64.NO_WRAP);
	}
}
