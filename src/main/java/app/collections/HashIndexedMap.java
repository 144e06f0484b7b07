/*
 * Adds a HashMap from key to list node on top of IterableMap, so key lookups no longer walk the
 * list while entries keep their insertion order.
 */
package app.collections;

import java.util.HashMap;
import java.util.Map;

public class HashIndexedMap extends IterableMap {
    private final HashMap indexMap = new HashMap();

    @Override
    protected Node2 findNode(Object key) {
        return (Node2) this.indexMap.get(key);
    }

    public boolean contains(Object key) {
        return this.indexMap.containsKey(key);
    }

    @Override
    public Object putIfAbsent(Object key, Object value) {
        Node2 node = findNode(key);
        if (node != null) {
            return node.value;
        }
        this.indexMap.put(key, addNode(key, value));
        return null;
    }

    @Override
    public Object remove(Object key) {
        // The base remove finds the node through findNode, which reads indexMap, so the index
        // entry must be dropped only afterwards.
        Object removed = super.remove(key);
        this.indexMap.remove(key);
        return removed;
    }

    // Returns the entry stored just before the given key, or null if the key is absent.
    public Map.Entry getEntry(Object key) {
        if (contains(key)) {
            return ((Node2) indexMap.get(key)).prev;
        }
        return null;
    }
}
