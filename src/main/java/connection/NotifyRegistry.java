/*
 * Holds one process-wide Provider in a static field and forwards start and stop calls to it. While
 * no provider is set, both calls log at debug level and return without effect. setProvider
 * replaces any earlier provider, and passing null turns forwarding off again.
 */
package connection;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

/**
 * Registry for a notification provider
 *
 */
public abstract class NotifyRegistry {

    private static final Logger2 LOG = LoggerFactory2.getLogger(NotifyRegistry.class);

    private static Provider provider;

    /**
     * Set the provider that the static methods in here delegate to.
     */
    public static void setProvider(final Provider provider) {
        NotifyRegistry.provider = provider;
    }

    public static void startNotifyingWith(final String soundFile, final int durationSeconds) {
        if(provider == null) {
            LOG.debug("There is no Provider on this system. Cannot startNotifyingWith.");
            return;
        }
        
        // Passes the sound file and duration through unchanged.
        provider.startNotifying(soundFile, durationSeconds);
    }

    public static void stopNotifying() {
        if(provider == null) {
            LOG.debug("There is no Provider on this system. Cannot stopNotifying.");
            return;
        }
        
        provider.stopNotifying();
    }

    public interface Provider {

        void startNotifying(final String soundFile, final int durationSeconds);

        void stopNotifying();

    }

}
