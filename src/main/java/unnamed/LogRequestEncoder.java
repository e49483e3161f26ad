/*
 * Encodes client metrics by writing four named fields to the encoder context. Each field is
 * described by a FieldSpec that carries its tag, set up once in the static block. The tags are
 * window 1, logSourceMetrics 2, globalMetrics 3 and appNamespace 4, and encode writes the fields
 * in that same order.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class LogRequestEncoder implements ValueEncoder {
    public static final LogRequestEncoder INSTANCE = new LogRequestEncoder();
    public static final FieldSpec WINDOW;
    public static final FieldSpec LOG_SOURCE_METRICS;
    public static final FieldSpec GLOBAL_METRICS;
    public static final FieldSpec APP_NAMESPACE;

    static {
        // Each spec's annotation map is keyed by the FieldTag class and holds that field's tag;
        // the map is wrapped as unmodifiable before the spec takes it.
        HashMap windowAnnotations = CommonHelpers.annotationMap(FieldTag.class, new TagValue(1));
        WINDOW = new FieldSpec("window", CommonHelpers.unmodifiableCopy(windowAnnotations));
        HashMap logSourceAnnotations = CommonHelpers.annotationMap(FieldTag.class, new TagValue(2));
        LOG_SOURCE_METRICS = new FieldSpec("logSourceMetrics", CommonHelpers.unmodifiableCopy(logSourceAnnotations));
        HashMap globalAnnotations = CommonHelpers.annotationMap(FieldTag.class, new TagValue(3));
        GLOBAL_METRICS = new FieldSpec("globalMetrics", CommonHelpers.unmodifiableCopy(globalAnnotations));
        HashMap namespaceAnnotations = CommonHelpers.annotationMap(FieldTag.class, new TagValue(4));
        APP_NAMESPACE = new FieldSpec("appNamespace", CommonHelpers.unmodifiableCopy(namespaceAnnotations));
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        ClientMetrics metrics = (ClientMetrics) value;
        EncoderContext encoderContext = (EncoderContext) context;
        // The fields are written in tag order, which is also the order of the specs above.
        encoderContext.add(WINDOW, metrics.window);
        encoderContext.add(LOG_SOURCE_METRICS, metrics.logSourceMetrics);
        encoderContext.add(GLOBAL_METRICS, metrics.globalMetrics);
        encoderContext.add(APP_NAMESPACE, metrics.appNamespace);
    }
}
