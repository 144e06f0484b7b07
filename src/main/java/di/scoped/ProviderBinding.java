package di.scoped;

import javax.inject.Provider;

/** Marker interface for provider bindings. */
public interface ProviderBinding
    extends Provider {
}
