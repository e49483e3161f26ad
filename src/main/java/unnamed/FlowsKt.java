/*
 * Helpers that wrap an iterator as an item sequence and collect a sequence into a list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class FlowsKt extends SequenceBase {
    public static ItemSequence asSequence(Iterator iterator) {
        IteratorSequence sequence = new IteratorSequence(iterator);
        // The iterator-backed sequence is wrapped in an OnceSequence.
        return new OnceSequence(sequence);
    }

    public static List toList(ItemSequence sequence) {
        Iterator iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            // An empty sequence returns the shared empty list, and a single item returns a
            // singleton list; only two or more items allocate an ArrayList.
            return EmptyItems.INSTANCE;
        }
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            return QueueBase.singletonList(first);
        }
        ArrayList list = new ArrayList<>();
        list.add(first);
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }
}
