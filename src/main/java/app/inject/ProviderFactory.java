/*
 * Builds ChildFactory instances for dependency injection from three providers: a Context and two
 * Config sources. Each get call asks every provider again and constructs a fresh ChildFactory, so
 * nothing is cached here. create wraps the providers into a factory, and createInstance builds
 * directly from ready values.
 */
package app.inject;

import android.content.Context;

import config.Config;
import di.scoped.ProviderBinding;
import providers.Provider;

public final class ProviderFactory implements ProviderBinding<ChildFactory> {
    private final Provider<Context> contextProvider;

    private final Provider<Config> configProvider;

    /**
     * The second Config source, passed as the third constructor argument of ChildFactory.
     */
    private final Provider<Config> storeProvider;

    public ProviderFactory(Provider<Context> contextProvider, Provider<Config> configProvider, Provider<Config> storeProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public ChildFactory get() {
        return createInstance(this.contextProvider.get(), this.configProvider.get(), this.storeProvider.get());
    }

    public static ProviderFactory create(Provider<Context> contextProvider, Provider<Config> configProvider, Provider<Config> storeProvider) {
        return new ProviderFactory(contextProvider, configProvider, storeProvider);
    }

    public static ChildFactory createInstance(Context context, Config config, Config store) {
        return new ChildFactory(context, config, store);
    }
}
