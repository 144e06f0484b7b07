/*
 * Keeps restored values as lists per key, alongside providers registered per key. take consumes
 * restored values one at a time. snapshot calls the pending providers and merges their results
 * over the restored values that remain. register appends a provider and returns a Registration
 * whose cancel removes that provider again.
 */
package app.saveable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class ValueRegistryImpl implements ValueRegistry {
    /**
     * Called by validate; its result is cast to Boolean, so it must return a Boolean.
     */
    private final Function1 validator;
    /**
     * Restored values per key, where each list is consumed from the front by take.
     */
    private final Map values;
    /**
     * Providers per key in registration order; cancel removes a key once its list is empty.
     */
    private final Map pending;

    public ValueRegistryImpl(Map restored, Function1 validator) {
        this.validator = validator;
        Map copy;
        // A null restored map, or a conversion that yields null, gives an empty LinkedHashMap.
        // Otherwise a mutable copy is used so that take can shrink it.
        if (restored == null || (copy = MapsKt.toMutableMap(restored)) == null) {
            copy = new LinkedHashMap<>();
        }
        values = copy;
        pending = new LinkedHashMap<>();
    }

    // Gives the registrations access to the providers waiting per key.
    public static final Map getPending(ValueRegistryImpl registry) {
        return registry.pending;
    }

    @Override
    public boolean validate(Object value) {
        // Delegates to the constructor's validator and unboxes its result.
        return (Boolean) validator.invoke(value);
    }

    @Override
    public Map snapshot() {
        // Starts from a copy of the restored values that have not been taken, so snapshot leaves
        // the registry unchanged and provider results replace restored lists per key.
        Map map = MapsKt.toMutableMap(values);
        for (Map.Entry entry : (Set<Map.Entry>) pending.entrySet()) {
            String key = (String) entry.getKey();
            List providers = (List) entry.getValue();
            int size = providers.size();
            int i = 0;
            // With a single provider, a null result keeps whatever was restored for the key, or
            // leaves the key absent. A non-null result must pass validate and is stored as a
            // one-element list.
            if (size == 1) {
                Object value = ((Function0) providers.get(0)).invoke();
                if (value != null) {
                    if (!validate(value)) {
                        String message = SaveErrors.messageFor(value);
                        throw new IllegalStateException(message.toString());
                    }
                    map.put(key, CollectionsKt.arrayListOf(value));
                }
                continue;
            }
            // With several providers, every result is stored in registration order, nulls
            // included, and only non-null results are validated. For example, providers returning
            // a, null, b give [a, null, b].
            int count = providers.size();
            ArrayList list = new ArrayList<>(count);
            for (; i < count; i++) {
                Object value = ((Function0) providers.get(i)).invoke();
                if (value != null && !validate(value)) {
                    String message = SaveErrors.messageFor(value);
                    throw new IllegalStateException(message.toString());
                }
                list.add(value);
            }
            map.put(key, list);
        }
        return map;
    }

    @Override
    public Object take(String key) {
        // The key is removed first, and the tail goes back only when more than one value remains.
        // For example, [x, y, z] returns x and leaves [y, z], while [z] returns z and drops the
        // key. A missing key or an empty list gives null.
        List list = (List) values.remove(key);
        Object value;
        if (list != null && !((Collection) list).isEmpty()) {
            if (list.size() > 1) {
                values.put(key, list.subList(1, list.size()));
            }
            value = list.get(0);
        } else {
            value = null;
        }
        return value;
    }

    @Override
    public ValueRegistry.Registration register(String key, Function0 provider) {
        // Blank keys are rejected before anything is added to pending.
        if (KeyRules.isBlank(key)) {
            throw new IllegalArgumentException("Registered key is empty or blank");
        }
        Map providersByKey = this.pending;
        // Creates the key's list on first use; later registrations append, so one key can hold
        // several providers.
        Object providers = providersByKey.get(key);
        if (providers == null) {
            providers = new ArrayList<>();
            providersByKey.put(key, providers);
        }
        ((List) providers).add(provider);
        return new ValueRegistry.Registration() {
            @Override
            public void cancel() {
                // Removes the first element equal to this provider and puts the list back only if
                // others remain. If the key no longer has a list, cancel has no effect.
                List list = (List) ValueRegistryImpl.getPending(ValueRegistryImpl.this).remove(key);
                if (list != null) {
                    list.remove(provider);
                }
                if (list != null && !((Collection) list).isEmpty()) {
                    ValueRegistryImpl.getPending(ValueRegistryImpl.this).put(key, list);
                }
            }
        };
    }
}
