package app.saveable;

import java.util.Map;

import kotlin.jvm.functions.Function0;

public interface ValueRegistry {

    /**
     * Whether the value can be stored by this registry.
     */
    boolean validate(Object value);

    /**
     * Collects the restored values together with the ones of all registered providers.
     */
    Map snapshot();

    /**
     * Takes the first restored value for the key, or null when there is none.
     */
    Object take(String key);

    /**
     * The returned Registration's cancel removes this provider from the key again.
     */
    Registration register(String key, Function0 provider);

    interface Registration {

        void cancel();
    }
}
