/*
 * Writes a TimeSpan as two fields, startMs and endMs, to an ObjectWriter. The field descriptors
 * are built once in the static block, each with a read-only map keyed by the Schemes class. The
 * shared INSTANCE keeps no state of its own.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class SpanEncoder implements ExtendedBridge {
    public static final FieldDescriptor endMsKey;
    public static final SpanEncoder INSTANCE = new SpanEncoder();
    public static final FieldDescriptor startMsKey;

    static {
        HashMap values = MapBuilder.mapOf(Schemes.class, new FieldValueGetter(1));
        // The map is copied read-only, so the descriptor's properties cannot be changed later.
        startMsKey = new FieldDescriptor("startMs", MapBuilder.readOnlyCopy(values));
        HashMap values1 = MapBuilder.mapOf(Schemes.class, new FieldValueGetter(2));
        endMsKey = new FieldDescriptor("endMs", MapBuilder.readOnlyCopy(values1));
    }

    @Override
    public final void encode(Object data, Object encoder) throws IOException {
        TimeSpan value = (TimeSpan) data;
        ObjectWriter objectEncoder = (ObjectWriter) encoder;
        // A cast error is thrown if either argument has the wrong type; startMs is always written
        // before endMs.
        objectEncoder.add(startMsKey, value.startMs);
        objectEncoder.add(endMsKey, value.endMs);
    }
}
