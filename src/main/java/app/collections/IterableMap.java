/*
 * Keeps entries as a doubly linked list of immutable Node2 objects in insertion order, with head
 * and tail ends and a size count, and finds keys by walking from head. Each iterator handed out is
 * stored as a weak key in iterators, and remove calls onRemoved on each one before unlinking a
 * node, so iterators can move off that node. Range iterators run between two nodes fixed at
 * creation, while ForwardIterator follows live links.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class IterableMap implements Iterable {
    Node2 head;
    /**
     * Weak keys let iterators that are no longer referenced drop out; the Boolean values are never
     * read.
     */
    private final WeakHashMap iterators = new WeakHashMap();
    private int count = 0;
    private Node2 tail;

    static class AscendingIterator extends BaseIterator {
        AscendingIterator(Node2 start, Node2 end) {
            super(start, end);
        }

        Node2 stepBack(Node2 node) {
            return node.prev;
        }

        Node2 stepForward(Node2 node) {
            return node.next;
        }
    }

    /**
     * Holds the next node to return in cursor and the last node to return in end; a null cursor
     * means exhausted.
     */
    private static abstract class BaseIterator extends RemovalListener implements Iterator {
        Node2 end;
        Node2 cursor;

        abstract Node2 stepBack(Node2 node);

        abstract Node2 stepForward(Node2 node);

        BaseIterator(Node2 cursor, Node2 end) {
            super();
            this.end = end;
            this.cursor = cursor;
        }

        private Node2 advanceCursor() {
            // Stops after end: once cursor reaches end, or end has been cleared, the following
            // position is null. With A, B, C and end C, cursor goes A, B, C, then null.
            return (this.cursor == this.end || this.end == null) ? null : stepForward(this.cursor);
        }

        @Override
        void onRemoved(Node2 node) {
            // Removing the only node left to visit clears both, ending iteration; the two checks
            // below then no longer match.
            if (this.end == node && node == this.cursor) {
                this.end = null;
                this.cursor = null;
            }
            // End is adjusted before cursor so advanceCursor below sees the new end. For A, B, C
            // with cursor B and end C, removing C makes end B, so B is still returned and then
            // iteration stops.
            if (this.end == node) {
                this.end = stepBack(this.end);
            }
            if (this.cursor == node) {
                this.cursor = advanceCursor();
            }
        }

        @Override // java.util.Iterator
        public Map.Entry next() {
            Node2 result = this.cursor;
            this.cursor = advanceCursor();
            return result;
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            return this.cursor != null;
        }
    }

    private static class DescendingIterator extends BaseIterator {
        DescendingIterator(Node2 start, Node2 end) {
            super(start, end);
        }

        Node2 stepBack(Node2 node) {
            return node.next;
        }

        Node2 stepForward(Node2 node) {
            return node.prev;
        }
    }

    public static abstract class RemovalListener {
        abstract void onRemoved(Node2 node);
    }

    /**
     * Unlike the range iterators, reads head and next links live, so entries appended while
     * iterating are reached.
     */
    public class ForwardIterator extends RemovalListener implements Iterator {
        private Node2 current;
        /**
         * True until the first next call, and again after the current node is removed with nothing
         * before it, so next restarts at head.
         */
        private boolean first = true;

        ForwardIterator() {
            super();
        }

        @Override
        void onRemoved(Node2 node) {
            if (node == this.current) {
                // Steps back so the following next call returns the removed node's successor.
                this.current = this.current.prev;
                this.first = this.current == null;
            }
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            if (this.first) {
                return IterableMap.this.head != null;
            }
            return this.current != null && this.current.next != null;
        }

        @Override // java.util.Iterator
        public Map.Entry next() {
            if (this.first) {
                this.first = false;
                this.current = IterableMap.this.head;
            } else {
                this.current = this.current != null ? this.current.next : null;
            }
            return this.current;
        }
    }

    public Map.Entry eldest() {
        return this.head;
    }

    protected Node2 findNode(Object key) {
        Node2 found = null;
        Node2 node = this.head;
        while (true) {
            if (node != null) {
                if (node.key.equals(key)) {
                    found = node;
                    break;
                }
                node = node.next;
            } else {
                break;
            }
        }
        return found;
    }

    public ForwardIterator forwardIterator() {
        ForwardIterator forwardIterator = new ForwardIterator();
        this.iterators.put(forwardIterator, false);
        return forwardIterator;
    }

    public Iterator descendingIterator() {
        DescendingIterator descendingIterator = new DescendingIterator(this.tail, this.head);
        this.iterators.put(descendingIterator, false);
        return descendingIterator;
    }

    public Map.Entry newest() {
        return this.tail;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IterableMap)) {
            return false;
        }
        IterableMap other = (IterableMap) obj;
        // Equal maps need the same size and pairwise equal entries in the same order; the same
        // entries inserted in another order compare unequal.
        if (size() != other.size()) {
            return false;
        }
        Iterator<Map.Entry> thisIterator = iterator();
        Iterator thatIterator = other.iterator();
        while (thisIterator.hasNext() && thatIterator.hasNext()) {
            Map.Entry thisNext = thisIterator.next();
            Object thatNext = thatIterator.next();
            if ((thisNext == null && thatNext != null) || (thisNext != null && !thisNext.equals(thatNext))) {
                return false;
            }
        }
        if (thisIterator.hasNext() || thatIterator.hasNext()) {
            return false;
        }
        return true;
    }

    /**
     * Appends without checking for an existing key, so callers look the key up first. An empty map
     * gets the node as both head and tail.
     */
    Node2 addNode(Object key, Object value) {
        Node2 node = new Node2(key, value);
        this.count++;
        if (this.tail == null) {
            this.head = node;
            this.tail = node;
        } else {
            this.tail.next = node;
            node.prev = this.tail;
            this.tail = node;
        }
        return node;
    }

    public Object putIfAbsent(Object key, Object value) {
        Node2 node = findNode(key);
        if (node != null) {
            return node.value;
        }
        addNode(key, value);
        return null;
    }

    public int hashCode() {
        // Sums entry hashes, so the result ignores order and stays consistent with equals, since
        // equal maps hold equal entries.
        int h = 0;
        Iterator i = iterator();
        while (i.hasNext()) {
            h += ((Map.Entry) i.next()).hashCode();
        }
        return h;
    }

    public Object remove(Object key) {
        Node2 node = findNode(key);
        if (node == null) {
            return null;
        }
        this.count--;
        if (!this.iterators.isEmpty()) {
            for (RemovalListener listener : (Set<RemovalListener>) this.iterators.keySet()) {
                listener.onRemoved(node);
            }
        }
        // A node without prev was the head and one without next was the tail, so those ends move
        // to the neighbours; removing the only node sets both to null.
        Node2 prev = node.prev;
        if (prev != null) {
            prev.next = node.next;
        } else {
            this.head = node.next;
        }
        Node2 next = node.next;
        if (next != null) {
            next.prev = node.prev;
        } else {
            this.tail = node.prev;
        }
        node.next = null;
        node.prev = null;
        return node.value;
    }

    @Override // java.lang.Iterable
    public Iterator iterator() {
        // End is fixed to the current tail, so entries appended after this call are not visited.
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail);
        this.iterators.put(ascendingIterator, false);
        return ascendingIterator;
    }

    public int size() {
        return this.count;
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("[");
        Iterator i = iterator();
        while (i.hasNext()) {
            b.append(((Map.Entry) i.next()).toString());
            if (i.hasNext()) {
                b.append(", ");
            }
        }
        b.append("]");
        return b.toString();
    }

    /**
     * Immutable entry that doubles as the list link; setValue always throws, and equality and
     * hashing use both key and value.
     */
    static class Node2 implements Map.Entry {
        Node2 next;
        Node2 prev;
        final Object key;
        final Object value;

        Node2(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node2)) {
                return false;
            }
            Node2 that = (Node2) obj;
            if (this.key.equals(that.key) && this.value.equals(that.value)) {
                return true;
            }
            return false;
        }

        public Object getKey() {
            return this.key;
        }

        public Object getValue() {
            return this.value;
        }

        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        public Object setValue(Object object) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public String toString() {
            return this.key + "=" + this.value;
        }
    }
}
