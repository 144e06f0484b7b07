/*
 * Produces ChatStringFormatter instances from a Context provider and an untyped store provider,
 * building a fresh formatter on every get call through createInstance.
 */
package app.inject;

import android.content.Context;

import di.scoped.ProviderBinding;
import providers.Provider;

public final class SecondaryProviderFactory implements ProviderBinding<ChatStringFormatter> {
    private final Provider<Context> contextProvider;

    private final Provider<Object> storeProvider;

    public SecondaryProviderFactory(Provider<Context> contextProvider, Provider<Object> storeProvider) {
        this.contextProvider = contextProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public ChatStringFormatter get() {
        return createInstance(this.contextProvider.get(), this.storeProvider.get());
    }

    public static SecondaryProviderFactory create(Provider<Context> contextProvider, Provider<Object> storeProvider) {
        return new SecondaryProviderFactory(contextProvider, storeProvider);
    }

    public static ChatStringFormatter createInstance(Context context, Object store) {
        // The store value must be a ChildFactory, such as one made by ProviderFactory; any other
        // type throws ClassCastException here.
        return new ChatStringFormatter(context, (ChildFactory) store);
    }
}
