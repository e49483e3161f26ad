/*
 * Keeps key and value nodes in a doubly linked list with head, tail and a size count, in insertion
 * order. Iterators are tracked in a WeakHashMap, so removeEntry can tell each live iterator about
 * a node before unlinking it, and dropped iterators are freed by the collector. Equality compares
 * entries pairwise in iteration order, while the hash sums entry hashes.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedEntryMap implements Iterable {
    public ListNode head;
    public final WeakHashMap iterators = new WeakHashMap();
    public int size = 0;
    public ListNode tail;

    /**
     * A linear scan from head that calls equals on the stored keys; it returns null when no node
     * matches, and an empty list returns null at once.
     */
    public ListNode findNode(Object key) {
        ListNode node = head;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    public Object removeEntry(Object key) {
        ListNode node = findNode(key);
        if (node == null) {
            return null;
        }

        // The count falls only when a node was found, so removing an absent key changes nothing.
        size--;
        WeakHashMap adjusters = this.iterators;
        if (!adjusters.isEmpty()) {
            // Each iterator is notified while the node's links are still intact, so it can step
            // past a node it is about to reach.
            Iterator<ListCallback> iterator = adjusters.keySet().iterator();
            while (iterator.hasNext()) {
                ListCallback next = iterator.next();
                next.onRemove(node);
            }
        }

        ListNode previous = node.previous;
        ListNode next = node.next;
        if (previous != null) {
            previous.next = next;
        } else {
            this.head = next;
        }

        // Reads the same successor as next above; for a single node both head and tail end up
        // null.
        ListNode next2 = node.next;
        if (next2 != null) {
            next2.previous = previous;
        } else {
            this.tail = previous;
        }

        // Clearing the links detaches the node fully from the list.
        node.next = null;
        node.previous = null;

        return node.value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof LinkedEntryMap)) {
            return false;
        }

        LinkedEntryMap other = (LinkedEntryMap) obj;
        // Different sizes fail fast before any entry is compared.
        if (size != other.size) {
            return false;
        }

        Iterator<Map.Entry<Object, Object>> bIterator = iterator();
        Iterator<Map.Entry<Object, Object>> iterator = other.iterator();

        while (bIterator.hasNext() && iterator.hasNext()) {
            Map.Entry<Object, Object> next = bIterator.next();
            Object next2 = iterator.next();

            if ((next == null && next2 != null) || (next != null && !next.equals(next2))) {
                return false;
            }
        }

        // Equal only if both iterators ran out together; the size check makes a length mismatch
        // unlikely here.
        return (!bIterator.hasNext() && !iterator.hasNext());
    }

    @Override
    public final int hashCode() {
        Iterator<Map.Entry<Object, Object>> iterator = iterator();
        int hashCode = 0;
        while (iterator.hasNext()) {
            // Adding entry hashes makes the result independent of order, so lists that are equal
            // always give equal hashes.
            hashCode += iterator.next().hashCode();
        }
        return hashCode;
    }

    @Override
    public final Iterator iterator() {
        // Every call registers a new iterator in the weak map; the Boolean value is only a
        // placeholder for the key.
        LinkedIterator bSafeIteratorEntry = new LinkedIterator(head, tail, 0);
        iterators.put(bSafeIteratorEntry, Boolean.FALSE);
        return bSafeIteratorEntry;
    }

    @Override
    public final String toString() {
        // Prints entries in order as "[a, b]", and an empty list as "[]".
        StringBuilder append = new StringBuilder("[");
        Iterator<Map.Entry<Object, Object>> iterator = iterator();
        while (iterator.hasNext()) {
            append.append(iterator.next().toString());
            if (iterator.hasNext()) {
                append.append(", ");
            }
        }

        return append.append("]").toString();
    }
}
