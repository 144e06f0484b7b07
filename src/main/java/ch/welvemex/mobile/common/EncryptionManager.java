/*
 * Static gateway to one pluggable EncryptionProvider. Every read and write of the provider and of
 * the encrypting flag happens under ENCRYPTION_LOCK, so provider calls are serialized. It starts
 * with NULL_PROVIDER, which passes strings through and throws on key operations. encrypt and
 * decrypt check the flag before the provider: while it is false, which is the default, input is
 * returned unchanged whatever provider is set.
 */
package ch.welvemex.mobile.common;

public class EncryptionManager
{
    private static final Object ENCRYPTION_LOCK = new Object();
    private static boolean encypting;

    /**
     * Key operations fail with an unchecked RuntimeException rather than EncryptionException, so
     * callers that catch only the declared exception will not catch them.
     */
    public static final EncryptionProvider NULL_PROVIDER =
    new EncryptionProvider()
    {
        @Override
        public void setEncryptingPublicKey(String base64EncryptingPublicKey)
        {
            throw new RuntimeException("Cannot set publicKey on NULL_PROVIDER");
        }

        public String createEncryptedSymetricParameter()
        {
            throw new RuntimeException("NULL_PROVIDER does not support real encryption!");
        }

        public String decrypt(String input)
        {
            return input;
        }

        public String encrypt(String input)
        {
            return input;
        }

	};
	private static EncryptionProvider provider = NULL_PROVIDER;

	public static boolean supportsEncryption()
	{
        synchronized (ENCRYPTION_LOCK)
        {
            // Uses an identity comparison: any provider other than NULL_PROVIDER counts as
            // supporting encryption.
            return provider != NULL_PROVIDER;
        }
    }

	public static void setProvider(EncryptionProvider newProvider)
	{
        synchronized (ENCRYPTION_LOCK)
        {
            // A null provider is rejected with a RuntimeException, and the current provider stays
            // in place.
            if (newProvider == null)
            {
                throw new RuntimeException("Encryption-provider must not be null!");
            }
            provider = newProvider;
        }
    }

    public static void setEncryptingPublicKey(String base64EncryptingPublicKey) throws EncryptionException
    {
        synchronized (ENCRYPTION_LOCK)
        {
            EncryptionManager.provider.setEncryptingPublicKey(base64EncryptingPublicKey);
        }
    }

	public static String getEncryptedSymetricKey() throws EncryptionException
	{
        synchronized (ENCRYPTION_LOCK)
        {
            return EncryptionManager.provider.createEncryptedSymetricParameter();
        }
    }

	public static String encrypt(String input) throws EncryptionException
	{
        synchronized (ENCRYPTION_LOCK)
        {
            // isEncrypting takes the same lock again, which Java monitors allow because they are
            // re-entrant.
            if (!isEncrypting())
            {
                return input;
            }
            // With the flag on and NULL_PROVIDER still set, this still returns input unchanged.
            return EncryptionManager.provider.encrypt(input);
        }
    }

	public static String decrypt(String input) throws EncryptionException
	{
        synchronized (ENCRYPTION_LOCK)
        {
            if (!isEncrypting())
            {
                return input;
            }
            return EncryptionManager.provider.decrypt(input);
        }
    }

    public static void setEncrypting(boolean encrypting)
    {
        synchronized (ENCRYPTION_LOCK)
        {
            encypting = encrypting;
        }
    }

    public static boolean isEncrypting()
    {
        synchronized (ENCRYPTION_LOCK)
        {
            return encypting;
        }
    }

	public static interface EncryptionProvider
	{
        void setEncryptingPublicKey(String base64EncryptingPublicKey) throws EncryptionException;
        String createEncryptedSymetricParameter() throws EncryptionException;
        String encrypt(String input) throws EncryptionException;
        String decrypt(String input) throws EncryptionException;
    }

	public static class EncryptionException extends Exception
	{
        public EncryptionException()
        {
        }

        public EncryptionException(String message)
        {
            super(message);
        }
	}
}
