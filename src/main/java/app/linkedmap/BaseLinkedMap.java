/*
 * Keeps key/value entries in insertion order as a doubly linked chain of immutable nodes with head
 * and tail ends. put appends only new keys, and findNode finds them by a linear scan. remove tells
 * every registered iterator before unlinking a node; iterators are held as weak keys so abandoned
 * ones can be collected. Bounded iterators fix their end node at creation, while forwardIterator
 * follows live links. Keys and values must be non-null, since lookup, equality and hashing call
 * methods on them.
 */
package app.linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public class BaseLinkedMap <K,V> implements Iterable<Map.Entry<K, V>>{

    Node<K,V> head;
    private Node<K,V> tail;
    /**
     * Weak keys let this map drop iterators that callers no longer hold, so remove notifies only
     * iterators that are still reachable.
     */
    private WeakHashMap<RemovalListener<K, V>, Boolean> iterators;
    private int count;

    public BaseLinkedMap() {
        iterators = new WeakHashMap<>();
        count = 0;
    }

    public Map.Entry<K, V> getFirst() {
        return head;
    }

    public Iterator<Map.Entry<K,V>> descendingIterator() {
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Scans from head using the key's equals and returns null when the key is absent; put and
     * remove both go through this method, so a subclass can override it with an index.
     */
    protected Node<K,V> findNode(K key) {
        Node<K, V> node = head;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BaseLinkedMap<?,?>)) {
            return false;
        }
        BaseLinkedMap<K, V> aMap = (BaseLinkedMap<K, V>) obj;
        // Sizes are compared first, then entries are matched pairwise in order, so [a=1, b=2] and
        // [b=2, a=1] are unequal.
        if (size() != aMap.size()) {
            return false;
        }
        Iterator<Entry<K, V>> it1 = iterator();
        Iterator<Entry<K, V>> it2 = aMap.iterator();
        while (it1.hasNext() && it2.hasNext()) {
            Entry<K, V> e1 = it1.next();
            Object e2 = it2.next();
            if (e1 == null && e2 != null || (e1 != null && !e1.equals(e2))) {
                return false;
            }
        }
        return !(it1.hasNext() || it2.hasNext());
    }

    public ForwardIterator forwardIterator() {
        ForwardIterator iterator = new ForwardIterator();
        iterators.put(iterator, false);
        return iterator;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // An order-insensitive sum of entry hashes, so the two maps in the example above share a
        // hash code while being unequal.
        for (Entry<K, V> entry : this) {
            result += entry.hashCode();
        }
        return result;
    }

    public Map.Entry<K, V> getLast() {
        return tail;
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Appends without checking for an existing key, so callers must look the key up first to keep
     * keys unique.
     */
    protected Node<K, V> appendNode(K key, V value) {
        Node<K, V> newNode = new Node<>(key, value);
        count++;
        if (tail == null) {
            head = newNode;
            tail = newNode;
            return newNode;
        }
        tail.next = newNode;
        newNode.prev = tail;
        tail = newNode;
        return newNode;
    }

    /**
     * Unlike Map.put, an existing key keeps its old value: the old value is returned and the new
     * one is dropped. A new key returns null.
     */
    public V put(K key, V value) {
        Node<K, V> node = findNode(key);

        if (node != null) {
            return node.value;
        }

        appendNode(key, value);
        return null;
    }

    public V remove(K key) {
        Node<K, V> node = findNode(key);
        if (node == null) {
            return null;
        }
        count--;
        //  node removing
        if (!iterators.isEmpty()) {
            for (RemovalListener<K, V> iter : iterators.keySet()) {
                iter.onRemoved(node);
            }
        }
        Node<K, V> prev = node.prev;
        if (prev != null) {
            prev.next = node.next;
        } else {
            head = node.next;
        }
        Node<K, V> next = node.next;
        if (next != null) {
            next.prev = prev;
        } else {
            tail = prev;
        }
        node.next = null;
        node.prev = null;
        return node.value;
    }

    public int size() {
        return count;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (Iterator<Entry<K, V>> iter = iterator(); iter.hasNext(); ) {
            builder.append(iter.next().toString());
            if (iter.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Walks from head to tail, taking the tail at creation time as its end.
     */
    static class AscendingIterator<K, V> extends NodeIterator<K, V> {
        AscendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> retreat(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> advance(Node<K, V> node) {
            return node.next;
        }
    }

    /**
     * Entries are immutable because key and value are final and setValue throws.
     */
    static class Node<K,V> implements Entry<K, V> {
        final K key;
        final V value;

        Node<K,V> next;
        Node<K,V> prev;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node<?, ?> entry = (Node<?, ?>) obj;
            return key.equals(entry.key) && value.equals(entry.value);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V object) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    private abstract static class NodeIterator<K, V> implements Iterator<Entry<K, V>>, RemovalListener<K, V> {
        Node<K, V> cursor;
        Node<K, V> end;

        NodeIterator(Node<K, V> cursor, Node<K, V> end) {
            this.end = end;
            this.cursor = cursor;
        }

        private Node<K, V> computeNext() {
            // Once the cursor reaches end, the next step is null, so nodes appended after creation
            // are not visited; a null end means nothing remains.
            return (cursor != end && end != null)? advance(cursor) : null;
        }

        @Override
        public void onRemoved(Node<K, V> node) {
            // Removing a node that is both cursor and end ends iteration. Otherwise a removed end
            // moves one step back toward the cursor, and a removed cursor steps forward to its
            // successor through the still-intact links.
            if (end == node && node == cursor) {
                end = null;
                cursor = null;
            }
            if (end == node) {
                end = retreat(end);
            }
            if (cursor == node) {
                cursor = computeNext();
            }
        }

        /**
         * Returns the cursor and advances it; when exhausted, it returns null instead of throwing.
         */
        @Override
        public Entry<K, V> next() {
            Node<K, V> nextNode = cursor;
            cursor = computeNext();
            return nextNode;
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }

        abstract Node<K, V> retreat(Node<K, V> node);

        abstract Node<K, V> advance(Node<K, V> node);
    }

    /**
     * Mirrors the ascending walk: it starts at tail and ends at head, so advance and retreat swap
     * prev and next.
     */
    private static class DescendingIterator<K, V> extends NodeIterator<K, V> {
        DescendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> retreat(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> advance(Node<K, V> node) {
            return node.prev;
        }
    }

    interface RemovalListener<K, V> {
        void onRemoved(Node<K, V> node);
    }

    /**
     * Unbounded iterator that follows live next links, so it visits entries appended during
     * iteration.
     */
    private class ForwardIterator implements Iterator<Entry<K, V>>, RemovalListener<K, V> {
        private Node<K, V> current;
        private boolean first = true;

        ForwardIterator() {
        }

        /**
         * If the current node is removed, the iterator steps back to its predecessor, so the next
         * call yields the removed node's successor. When the head is removed, it resets to the
         * start and next() returns the new head.
         */
        @Override
        public void onRemoved(Node<K, V> node) {
            if (node == current) {
                current = current.prev;
                first = (current == null);
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            if (first) {
                first = false;
                current = head;
            } else {
                current = (current != null) ? current.next : null;
            }
            return current;
        }

        /**
         * Before the first next(), this reports whether the map has any node; after that, whether
         * the current node has a successor.
         */
        @Override
        public boolean hasNext() {
            if (first) {
                return head != null;
            }
            return (current != null) && (current.next != null);
        }
    }

}
