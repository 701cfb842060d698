/*
 * Adds a HashMap index from key to chain node, so findNode, and through it the base class's put
 * and remove, takes constant time instead of scanning.
 */
package app.linkedmap;

import java.util.HashMap;
import java.util.Map;

public class LinkedMap <K, V> extends BaseLinkedMap<K, V> {

    private HashMap<K, Node<K, V>> nodes;

    public LinkedMap() {
        nodes = new HashMap<>();
    }

    public boolean contains(K key) {
        return nodes.containsKey(key);
    }

    @Override
    protected Node<K, V> findNode(K key) {
        return nodes.get(key);
    }

    @Override
    public V put(K key, V value) {
        Node<K, V> node = findNode(key);
        if (node != null) {
            return node.value;
        }
        // appendNode returns the node it creates, which is then indexed under its key.
        nodes.put(key, appendNode(key, value));
        return null;
    }

    @Override
    public V remove(K key){
        V v =  super.remove(key);
        // The index entry is dropped only after super.remove, because that call finds the node
        // through the index.
        nodes.remove(key);
        return v;
    }

    // Returns the entry inserted just before the given key, or null.
    public Map.Entry<K, V> getEntry(K key) {
        if (contains(key)) {
            return nodes.get(key).prev;
        }
        return null;
    }
}
