/*
 * Fronts a native crash component that arrives later through a DeferredProvider. The constructor
 * registers a callback that stores the component in an atomic reference once the provider hands it
 * over. Until then, the query methods answer false or return a file set whose getters all yield
 * null. Opening a session does not use the stored reference; it is passed to whenAvailable as its
 * own callback and reaches the component through that same delivery path.
 */
package app.crashreport;

import crashmodel.ClientKeyManager;
import crashmodel.SessionSettings;

import deferred.DeferredProvider;
import deferred.Provider;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class NativeCrashReporter implements NativeCrashBridge {
    /**
     * Shared fallback that getFiles returns while no component is stored; every getter on it
     * returns null.
     */
    private static final CrashFiles emptyFiles;
    private final DeferredProvider deferredProvider;
    /**
     * Null until onNativeComponentReady runs; atomic so threads calling the query methods see the
     * component once it has been set.
     */
    private final AtomicReference nativeBridge;

    private static final class EmptyNativeFiles implements CrashFiles {
        public File getAppFile() {
            return null;
        }

        public File getBinaryImagesFile() {
            return null;
        }

        public File getDeviceFile() {
            return null;
        }

        public File getMetadataFile() {
            return null;
        }

        public File getMinidumpFile() {
            return null;
        }

        public File getSessionFile() {
            return null;
        }

        public ClientKeyManager.KeyData getSessionSettings() {
            return null;
        }
    }

    static {
        emptyFiles = new EmptyNativeFiles();
    }


    public NativeCrashReporter(DeferredProvider provider) {
        AtomicReference<NativeCrashBridge> atomicReference = new AtomicReference(null);
        this.nativeBridge = atomicReference;
        this.deferredProvider = provider;
        provider.whenAvailable(readyProvider -> onNativeComponentReady(readyProvider));
    }

    private void onNativeComponentReady(Provider provider) {
        CrashLogger.getLogger().debug("Crashlytics native component now available.");
        this.nativeBridge.set((NativeCrashBridge) provider.get());
    }

    /**
     * Runs when the provider hands over the component and calls openSession directly on that
     * instance, so it does not depend on nativeBridge having been set yet.
     */
    private static void openDeferredSession(String sessionId, String reportString, long relativeTime, SessionSettings settings, Provider provider) {
        ((NativeCrashBridge) provider.get()).openSession(sessionId, reportString, relativeTime, settings);
    }

    public boolean hasSession(String sessionId) {
        NativeCrashBridge nativeCrashBridge = (NativeCrashBridge) this.nativeBridge.get();
        // Short-circuits to false while no component has arrived.
        return nativeCrashBridge != null && nativeCrashBridge.hasSession(sessionId);
    }

    public CrashFiles getFiles(String sessionId) {
        NativeCrashBridge nativeCrashBridge = (NativeCrashBridge) this.nativeBridge.get();
        return nativeCrashBridge == null ? emptyFiles : nativeCrashBridge.getFiles(sessionId);
    }

    public boolean isAvailable() {
        NativeCrashBridge nativeCrashBridge = (NativeCrashBridge) this.nativeBridge.get();
        return nativeCrashBridge != null && nativeCrashBridge.isAvailable();
    }

    public void openSession(String sessionId, String reportString, long relativeTime, SessionSettings settings) {
        CrashLogger.getLogger().verbose("Deferring native open session: " + sessionId);
        this.deferredProvider.whenAvailable(provider -> openDeferredSession(sessionId, reportString, relativeTime, settings, provider));
    }
}
