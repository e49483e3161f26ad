/*
 * Presents a map as a Set, choosing its behaviour by the type code. Type 0 is a read view over a
 * TreeMapBase's keys, while type 1 is a live entry view whose add, remove, contains and clear
 * change the ComparableMap directly. Any type other than 1 falls back to AbstractSet for mutation
 * and lookup. Any type other than 0 iterates with EntryIterator and reads size from ComparableMap.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Set view over a map: type 0 iterates a TreeMapBase, type 1 is the entry
 * view of a ComparableMap.
 */
public class MapView extends AbstractSet {
    public final int type;
    public final Map backing;

    public MapView(Map map, int type) {
        this.type = type;
        backing = map;
    }

    @Override
    public boolean add(Object object) {
        // Adds only when no equal entry is present, and returns true exactly when the map changed.
        switch (type) {
            case 1:
                Map.Entry entry = (Map.Entry) object;
                if (!contains(entry)) {
                    ((ComparableMap) backing).put((Comparable) entry.getKey(), entry.getValue());
                    return true;
                }
                return false;
            default:
                // For non-entry views AbstractSet's add throws UnsupportedOperationException, so
                // those views cannot be added to.
                return super.add(object);
        }
    }

    @Override
    public void clear() {
        switch (type) {
            case 1:
                ((ComparableMap) backing).clear();
                break;
            default:
                super.clear();
        }
    }

    @Override
    public boolean contains(Object object) {
        switch (type) {
            case 1:
                Map.Entry entry = (Map.Entry) object;
                Object rootValue = ((ComparableMap) backing).get(entry.getKey());
                Object value = entry.getValue();
                // Looks up the value by key and compares it with the entry's value; an absent key
                // yields null, so an entry with a null value counts as present even when its key
                // is missing.
                return (rootValue == value || (rootValue != null && rootValue.equals(value)));

            default:
                return super.contains(object);
        }
    }

    @Override
    public Iterator iterator() {
        switch (type) {
            case 0:
                // Only type 0 iterates keys; every other type code gets an entry iterator over a
                // ComparableMap.
                return new KeyIterator((TreeMapBase) backing);
            default:
                return new EntryIterator((ComparableMap) backing);
        }
    }

    @Override
    public boolean remove(Object object) {
        switch (type) {
            case 1:
                Map.Entry entry = (Map.Entry) object;
                // Removes by key only when the stored value matches, so an entry whose key is
                // present with a different value is left alone and false is returned.
                if (contains(entry)) {
                    ((ComparableMap) backing).remove(entry.getKey());
                    return true;
                }
                return false;
            default:
                return super.remove(object);
        }
    }

    @Override
    public final int size() {
        switch (type) {
            case 0:
                // Reads the map's size field directly rather than calling a method.
                return ((TreeMapBase) backing).size;
            default:
                return ((ComparableMap) backing).size();
        }
    }
}
