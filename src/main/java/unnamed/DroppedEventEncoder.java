/*
 * Writes a DroppedEvents value into a FieldSink as two fields: first its dropped count as a
 * number, then its reason as an object. The static block builds both descriptors once, each with a
 * ProtoTag entry holding a FieldValueGetter of 1 or 3.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class DroppedEventEncoder implements ExtendedBridge {
    public static final DroppedEventEncoder INSTANCE = new DroppedEventEncoder();
    public static final EncodedField EVENTS_DROPPED_COUNT_DESCRIPTOR;
    public static final EncodedField REASON_DESCRIPTOR;

    static {
        HashMap map = MapBuilder.of(ProtoTag.class, new FieldValueGetter(1));
        EVENTS_DROPPED_COUNT_DESCRIPTOR = new EncodedField("eventsDroppedCount", MapBuilder.freeze(map));

        HashMap map2 = MapBuilder.of(ProtoTag.class, new FieldValueGetter(3));
        REASON_DESCRIPTOR = new EncodedField("reason", MapBuilder.freeze(map2));
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Any other argument types fail here with ClassCastException.
        DroppedEvents objectObj = (DroppedEvents) obj;
        FieldSink writer = (FieldSink) obj2;

        writer.addNumber(EVENTS_DROPPED_COUNT_DESCRIPTOR, objectObj.droppedCount);
        writer.addObject(REASON_DESCRIPTOR, objectObj.reason);
    }
}
