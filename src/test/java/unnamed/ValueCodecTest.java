package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The channels' codecs: AppApi's (ValueCodec table 0) and the bobvpn API file's (table 3). */
@RunWith(RobolectricTestRunner.class)
public final class ValueCodecTest {

    private static byte[] bytes(PayloadCodec codec, Object value) {
        ByteBuffer buffer = codec.encode(value);
        byte[] out = new byte[buffer.position()];
        buffer.flip();
        buffer.get(out);
        return out;
    }

    /** Decodes the value's bytes and checks the result is of its type and writes the same bytes back (no field lost or swapped). */
    private static <T> T roundTrip(PayloadCodec codec, T value) {
        byte[] sent = bytes(codec, value);
        Object back = codec.decode(ByteBuffer.wrap(sent));
        assertSame(value.getClass(), back.getClass());
        assertArrayEquals(value.getClass().getSimpleName(), sent, bytes(codec, back));
        @SuppressWarnings("unchecked") T typed = (T) back;
        return typed;
    }

    /** Rule: every type of table 0 (AppApi) survives the wire. */
    @Test
    public void appApiTableRoundTrips() {
        PayloadCodec codec = AppApiSetup.getCodec();
        for (SecurityLevel kind : SecurityLevel.values()) assertSame(kind, roundTrip(codec, kind));
        Capability named = roundTrip(codec, new Capability("tv", true));
        assertEquals("tv", named.name);
        KeyAttestation keyed = roundTrip(codec, new KeyAttestation("chain", SecurityLevel.STRONG_BOX));
        assertSame(SecurityLevel.STRONG_BOX, keyed.securityLevel);
    }

    /** Rule: every type of table 3 (FilesApi, VPN API) survives the wire, LinkHealth and PickedFile in their mended order. */
    @Test
    public void bobvpnTableRoundTrips() {
        PayloadCodec codec = (PayloadCodec) FilesApiSetup.codec.getValue();
        List<Enum<?>> enums = new java.util.ArrayList<>();
        for (Class<? extends Enum<?>> type : List.of(ScreenOutcome.class, PickKind.class, VpnState.class, StopReason.class,
                CaptivePortalState.class, NetworkKind.class)) {
            enums.addAll(Arrays.asList(type.getEnumConstants()));
        }
        for (Enum<?> constant : enums) assertSame(constant, roundTrip(codec, constant));
        // Level, Mode, Priority, Category, ChannelKind, Region and Severity have no constants: null stands in.
        roundTrip(codec, new Settings(true, false, true, false, true, false, true, false, true, false, true, null));
        roundTrip(codec, new Credentials("user", "secret", "realm"));
        roundTrip(codec, new Snapshot(true, 2048L, false, true, false));
        roundTrip(codec, new TextPair("a", "b"));
        roundTrip(codec, new Tag("name", "value"));
        roundTrip(codec, new Range("r", 1L, 2L));
        roundTrip(codec, new Span(null, 3L, 4L));
        roundTrip(codec, new VpnStatus(VpnState.CONNECTED, 5L, "detail", StopReason.STOPPED, true));
        roundTrip(codec, new VpnStatus(VpnState.DISCONNECTED, null, null, null, false));
        roundTrip(codec, new ReconnectSettings(true, "http://a", "http://b"));
        roundTrip(codec, new TunnelStats(10L, 20L, Map.of("h:1", new LinkHealth(7L, true)), Map.of("out", "h"), true));
        roundTrip(codec, new TcpPingRequest(List.of(new PingTarget("h", 443L, true), new PingTarget("g", 80L, false)), 3L, 2500L));
        assertEquals(new NetworkMemory(NetworkKind.WIFI, 9L, "host", "key"),
                roundTrip(codec, new NetworkMemory(NetworkKind.WIFI, 9L, "host", "key")));
        roundTrip(codec, new TunnelPlan(List.of(new PlanHost("h", List.of("tcp", "udp"))), 1.5));
        assertEquals(new NetworkChange(NetworkKind.CELLULAR), roundTrip(codec, new NetworkChange(NetworkKind.CELLULAR)));
        roundTrip(codec, new Options(3L, true, false, null, true));

        // The two mended types: fields land where they came from, and the wire order is what decode reads.
        assertEquals(new LinkHealth(42L, true), roundTrip(codec, new LinkHealth(42L, true)));
        PickedFile file = roundTrip(codec, new PickedFile(5L, "/cache/a.txt", "a.txt", "text/plain"));
        assertEquals(List.of(5L, "/cache/a.txt", "a.txt", "text/plain"), List.of(file.size, file.path, file.name, file.mimeType));
        assertArrayEquals(bytes(codec, new PickedFile(5L, "/cache/a.txt", "a.txt", "text/plain")),
                tagged(codec, 144, Arrays.asList("/cache/a.txt", "a.txt", "text/plain", 5L)));
        assertArrayEquals(bytes(codec, new LinkHealth(42L, true)), tagged(codec, 152, Arrays.asList(true, 42L)));
    }

    /** A record's bytes as Dart writes them: the tag, then its fields as a list. */
    private static byte[] tagged(PayloadCodec codec, int tag, List<Object> fields) {
        byte[] list = bytes(codec, fields);
        byte[] out = new byte[list.length + 1];
        out[0] = (byte) tag;
        System.arraycopy(list, 0, out, 1, list.length);
        return out;
    }
}
