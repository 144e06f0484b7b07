/*
 * Static gateway to one replaceable EncryptionProvider, guarded by a single lock so that swapping
 * the provider never interleaves with a call. encrypt2 and decrypt2 use the provider only while
 * encryption is enabled and otherwise return the input unchanged. The key methods reach the
 * provider whether encryption is enabled or not.
 */
package app.diagnostics;

public abstract class Encryption {
    private static boolean enabled;
    private static final Object lock = new Object();
    /**
     * Default provider: it passes values through unchanged and throws on either key method, so key
     * access fails until setProvider installs another provider.
     */
    public static final EncryptionProvider NULL_PROVIDER = new EncryptionProvider() {
        @Override
        public String getPublicKey() {
            throw new RuntimeException("NULL_PROVIDER does not support real encryption!");
        }

        @Override
        public void setPublicKey(String key) {
            throw new RuntimeException("Cannot set publicKey on NULL_PROVIDER");
        }

        @Override
        public String decrypt(String value) {
            return value;
        }

        @Override
        public String encrypt(String value) {
            return value;
        }
    };
    private static EncryptionProvider provider;

    public static String decrypt2(String value) throws EncryptionException {
        synchronized(lock) {
            // With encryption off, or with NULL_PROVIDER installed, the value comes back
            // unchanged.
            return isEnabled()?provider.decrypt(value):value;
        }
    }

    public static String encrypt2(String value) {
        synchronized(lock) {
            return isEnabled()?provider.encrypt(value):value;
        }
    }

    public static String getPublicKey() {
        synchronized(lock) {
            return provider.getPublicKey();
        }
    }

    public static boolean isEnabled() {
        synchronized(lock) {
            return enabled;
        }
    }

    public static void setEnabled(boolean value) {
        synchronized(lock) {
            enabled = value;
        }
    }

    public static void setPublicKey(String publicKey) {
        synchronized(lock) {
            provider.setPublicKey(publicKey);
        }
    }

    /**
     * Null is refused, so provider is never null.
     */
    public static void setProvider(EncryptionProvider encryptionProvider) {
        synchronized(lock) {
            if(encryptionProvider == null) {
                throw new RuntimeException("Encryption-provider must not be null!");
            } else {
                provider = encryptionProvider;
            }
        }
    }

    /**
     * Compares by reference, so only the exact NULL_PROVIDER instance counts as having no custom
     * provider.
     */
    public static boolean hasCustomProvider() {
        synchronized(lock) {
            return provider != NULL_PROVIDER;
        }
    }

    static {
        provider = NULL_PROVIDER;
    }

    public interface EncryptionProvider {
        String getPublicKey();

        void setPublicKey(String key);

        String decrypt(String value) throws EncryptionException;

        String encrypt(String value);
    }

    public static class EncryptionException extends Exception {
        public EncryptionException(String description) {
            super(description);
        }
    }
}
