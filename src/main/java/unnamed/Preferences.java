/*
 * Holds a mutable key-to-value map of preferences and keeps callers from sharing mutable values
 * with it. Byte arrays are copied on the way in and on the way out, and Sets are stored as
 * unmodifiable copies. A null value passed to a setter removes the key, so the map never holds a
 * null value. Every mutator first calls warnIfReadOnly, which reads the shared guard flag.
 * Equality and hashing compare byte arrays by content, which keeps them consistent with each
 * other.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Read and write values from/to preferences.
 */
public final class Preferences {
    /**
     * Insertion-ordered backing map; asMap and toString list entries in the order keys were first
     * added.
     */
    public final LinkedHashMap entries;
    /**
     * Holds the constructor flag; warnIfReadOnly reads it before every mutation.
     */
    public final AtomicBoolean mutationGuard;

    public Preferences(LinkedHashMap entries, boolean mutationGuard) {
        this.entries = entries;
        this.mutationGuard = new AtomicBoolean(mutationGuard);
    }

    /**
     * Gets all of the preferences as an unmodifiable copy. Byte array values
     * are copied as well.
     */
    public final Map asMap() {
        Iterable entrySet = entries.entrySet();
        // The copy's initial capacity comes from the entry count, with a floor of 16 applied on
        // the next line.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entrySet, 10));
        int size = capacity < 16 ? 16 : capacity;
        Map copy = new LinkedHashMap<>(size);
        for (Map.Entry entry : (Iterable<Map.Entry>) entrySet) {
            Object value = entry.getValue();
            Pair pair;
            // Byte arrays are copied so that a caller writing into the returned array cannot
            // change the stored one.
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                pair = new Pair(entry.getKey(), Arrays.copyOf(bytes, bytes.length));
            } else {
                pair = new Pair(entry.getKey(), entry.getValue());
            }
            copy.put(pair.getFirst(), pair.getSecond());
        }
        // The map is a fresh copy, so later changes to this object do not show in the returned
        // map.
        return Collections.unmodifiableMap(copy);
    }

    public final void warnIfReadOnly() {
        // Only logs, never throws; the mutation that follows still takes place when the flag is
        // set.
        if (!mutationGuard.get()) {
            return;
        }
        Log.w("DataStore", "Do mutate preferences once returned to DataStore.");
    }

    /**
     * Returns the value of this key in the preferences.
     */
    public final Object get(PreferencesKey key) {
        Object value = entries.get(key);
        // Returns a copy of a stored byte array for the same reason asMap does; other values are
        // returned as stored.
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            value = Arrays.copyOf(bytes, bytes.length);
        }
        return value;
    }

    /**
     * Removes the value associated with the given key.
     */
    public final void remove(PreferencesKey key) {
        warnIfReadOnly();
        entries.remove(key);
    }

    /**
     * Sets the value of this key in the preferences.
     *
     * @param key The Key to set the value of
     * @param value The value to set the Key to
     */
    public final void set(PreferencesKey key, Object value) {
        // Delegates directly, so it keeps the same null-removes and copy-on-store rules.
        setUnchecked(key, value);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Preferences) {
            LinkedHashMap otherEntries = ((Preferences) other).entries;
            LinkedHashMap thisEntries = this.entries;
            // Two objects sharing the same map instance are equal at once, without comparing
            // entries.
            if (otherEntries != thisEntries) {
                if (otherEntries.size() != thisEntries.size()) {
                    return false;
                }
                if (!otherEntries.isEmpty()) {
                    Iterator iterator = otherEntries.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        Object thisValue = thisEntries.get(entry.getKey());
                        // A null here means the key is absent from this map, since stored values
                        // are never null.
                        if (thisValue == null) {
                            return false;
                        }
                        Object otherValue = entry.getValue();
                        boolean same;
                        // Byte arrays compare by content; a byte array never equals a value of any
                        // other type.
                        if (otherValue instanceof byte[]) {
                            same = thisValue instanceof byte[] && Arrays.equals((byte[]) otherValue, (byte[]) thisValue);
                        } else {
                            same = Intrinsics.areEqual(otherValue, thisValue);
                        }
                        if (!same) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sets the value of this key in the preferences. A `Set` is stored as an
     * unmodifiable copy and a byte array as a copy.
     */
    public final void setUnchecked(PreferencesKey key, Object value) {
        warnIfReadOnly();
        // A null value is treated as a removal rather than stored.
        if (value == null) {
            remove(key);
            return;
        }
        Map entries = this.entries;
        // The Set is copied, then wrapped as unmodifiable, so neither the caller nor later readers
        // can change the stored set.
        if (value instanceof Set) {
            Set copy = Collections.unmodifiableSet(CollectionsKt.toSet((Set) value));
            entries.put(key, copy);
            return;
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            entries.put(key, Arrays.copyOf(bytes, bytes.length));
            return;
        }
        entries.put(key, value);
    }

    @Override
    public final int hashCode() {
        // Sums the value hashes only, with byte arrays hashed by content; equal maps have equal
        // values, so equal objects always get equal sums.
        Iterator iterator = entries.entrySet().iterator();
        int result = 0;
        while (iterator.hasNext()) {
            Object value = ((Map.Entry) iterator.next()).getValue();
            result += value instanceof byte[] ? Arrays.hashCode((byte[]) value) : value.hashCode();
        }
        return result;
    }

    @Override
    public final String toString() {
        // Each entry goes on its own line inside braces, and entries are separated by a comma and
        // a newline.
        return CollectionsKt.joinToString((Set<Map.Entry>) entries.entrySet(), ",\n", "{\n", "\n}", -1, "...", entry -> {
            Object value = entry.getValue();
            return "  " + entry.getKey() + " = " + (value instanceof byte[] ? Arrays.toString((byte[]) value) : value);
        });
    }

    public Preferences(boolean mutationGuard) {
        this(new LinkedHashMap(), mutationGuard);
    }
}
