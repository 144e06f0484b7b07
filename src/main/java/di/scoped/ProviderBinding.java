package di.scoped;

import inject.Provider;

/** Marker interface for provider bindings. */
public interface ProviderBinding
    extends Provider {
}
