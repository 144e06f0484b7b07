package ch.welvemex.mobile.controller;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Helper to create key/value entries.
 * 
 */
class Pair {
    /**
     * Creates a new Entry based on a K/V Pair.
     * 
     * @param <T>
     *            The type of the key
     * @param <U>
     *            The type of the value
     * @param k
     *            the key
     * @param v
     *            the value
     * @return a new Entry Object
     */
    public static <T, U> Map.Entry<T, U> of(T k, U v) {
        // The entry is mutable through setValue and accepts null keys and values.
        return new AbstractMap.SimpleEntry<T, U>(k, v);
    }
}
