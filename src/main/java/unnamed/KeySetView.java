/*
 * Presents the keys of a CompactMap as a live Set. Lookups, size and iteration read the map, and
 * removals and clear change it directly. Adding through the view always throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class KeySetView implements Set {
    public final CompactMap backingMap;

    public KeySetView(CompactMap arrayMap) {
        this.backingMap = arrayMap;
    }

    @Override
    public final boolean add(Object k) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.backingMap.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.backingMap.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection elements) {
        return this.backingMap.containsAllKeys(elements);
    }

    @Override
    public final boolean equals(Object obj) {
        CompactMap map = this.backingMap;
        // The two sets are equal when the other object is a Set with the same count and every one
        // of its elements is a key here. A NullPointerException or ClassCastException thrown
        // during the check counts as unequal.
        if (this != obj) {
            if (obj instanceof Set) {
                Set other = (Set) obj;
                try {
                    if (map.count == other.size() && map.containsAllKeys(other)) {
                        return true;
                    }
                } catch (NullPointerException | ClassCastException e) {
                    // Incomparable elements mean the sets differ
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Sums the key hash codes, with null counted as 0. This is the Set contract's formula, so
        // the result matches any equal Set.
        CompactMapBase map = this.backingMap;
        int hash = 0;
        for (int i = map.count - 1; i >= 0; i--) {
            Object e = map.keyAt(i);
            hash += (e == null) ? 0 : e.hashCode();
        }
        return hash;
    }

    @Override
    public final boolean isEmpty() {
        return this.backingMap.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new CompactMapIterator(this.backingMap, 0);
    }

    @Override
    public final boolean remove(Object element) {
        CompactMapBase map = this.backingMap;
        // indexOfKey gives a negative value when the key is absent, and then nothing is removed.
        int c = map.indexOfKey(element);
        if (c >= 0) {
            map.removeAt(c);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection elements) {
        return this.backingMap.removeAllKeys(elements);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        CompactMapBase map = this.backingMap;
        int size = map.count;
        // Walks from the end so that removeAt never shifts an index still to be visited. Example:
        // keys [a,b,c] retaining {a} removes index 2, then index 1; count goes from 3 to 1 and the
        // method returns true.
        for (int i = size - 1; i >= 0; i--) {
            if (!collection.contains(map.keyAt(i))) {
                map.removeAt(i);
            }
        }
        return size != map.count;
    }

    @Override
    public final int size() {
        return this.backingMap.count;
    }

    @Override
    public final Object[] toArray() {
        CompactMapBase map = this.backingMap;
        Object[] result = new Object[map.count];
        int size = map.count;
        for (int i2 = 0; i2 < size; i2++) {
            result[i2] = map.keyAt(i2);
        }
        return result;
    }

    @Override
    public final Object[] toArray(Object[] destination) {
        CompactMapBase map = this.backingMap;
        int size = map.count;
        // A destination that is too short is replaced by a new array of the same component type
        // and exact size. In a longer one, the slot after the last key is set to null; for
        // example, 2 keys copied into length 5 set index 2 to null.
        if (destination.length < size) {
            destination = (Object[]) Array.newInstance(destination.getClass().getComponentType(), size);
        }
        for (int index = 0; index < size; index++) {
            destination[index] = map.keyAt(index);
        }
        if (destination.length > size) {
            destination[size] = null;
        }
        return destination;
    }
}
