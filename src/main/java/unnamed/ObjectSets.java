/*
 * One shared static set that keeps objects in insertion order, without duplicates.
 */
package unnamed;

import java.util.LinkedHashSet;

public abstract class ObjectSets {

    public static final LinkedHashSet items = new LinkedHashSet();
}
