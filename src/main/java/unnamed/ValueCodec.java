/*
 * Converts this program's enums and record-like value types to and from tagged payloads for a
 * BaseCodec channel, with the meaning of each tag picked by the kind fixed at construction. encode
 * writes one tag byte, then passes either an enum's numeric code as a Long or the object's fields
 * as an ordered list back into encode. decode matches that tag, reads one payload with readValue
 * and rebuilds the object by list position. Nested fields, such as a Level inside Settings, are
 * cast straight to their own types on decode, so they must come back already rebuilt from their
 * own tags. Anything without a tag in the current kind goes to BaseCodec.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

/**
 * Encodes and decodes the value types of one message table on top of BaseCodec. The same tag byte
 * means a different type under each kind; for example, tag 129 is SecurityLevel when kind is 0,
 * ConfigBundle when kind is 1 and Level when kind is 3. Both ends of a channel must therefore
 * build the codec with the same kind.
 */
public final class ValueCodec extends BaseCodec {
    /**
     * Selects the tag table for both directions. decode has special cases for 0, 1 and 2 and sends
     * every other value, 3 included, to its large default table. encode has tables only for 0, 1
     * and 3, so under any other value it hands every object to BaseCodec.
     */
    public final int kind;

    /**
     * Stores the kind without any range check; any int is accepted, and it only takes effect when
     * encode or decode switches on it.
     */
    public ValueCodec(int kind) {
        this.kind = kind;
    }

    /**
     * The tag arrives as a signed Java byte, so wire tag 129 is seen as -127 (129 - 256), 130 as
     * -126, and so on down to 160 as -96. Each matched branch reads exactly one more value with
     * readValue. A null payload, or a non-List where a list is expected, returns null. A payload
     * of the wrong boxed type throws ClassCastException from its cast.
     */
    @Override
    public final Object decode(byte type, ByteBuffer byteBuffer) {
        // One result slot shared by every enum lookup below; each pass of a scan resets it to
        // null, so a code that matches no constant leaves it null.
        Enum result;
        // Kind 0 holds the attestation types, kind 1 the config types, kind 2 adds none, and any
        // other kind uses the default table.
        switch (this.kind) {
            case 0:
                // Tag 129 under kind 0: the payload is a Long code matched against
                // SecurityLevel.code.
                if (type == -127) {
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        // The narrowing cast keeps only the low 32 bits, so a Long of 4294967297
                        // (2^32 + 1) would be compared as 1.
                        int code = (int) raw.longValue();
                        // Linear scan in declaration order; the first constant whose code equals
                        // the value wins, so if two constants shared a code the earlier one would
                        // always be returned.
                        SecurityLevel[] values = SecurityLevel.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            SecurityLevel level = values[i];
                            if (level.code == code) {
                                result = level;
                                break;
                            }
                            i++;
                        }
                        // Null here means the scan ran past the last constant without a match.
                        return result;
                    }
                } else if (type == -126) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Index 0 may be null because casting null succeeds. Index 1 is unboxed,
                        // so a null there throws NullPointerException, and a list shorter than two
                        // elements throws IndexOutOfBoundsException.
                        String name = (String) list.get(0);
                        boolean enabled = ((Boolean) list.get(1)).booleanValue();
                        return new Capability(name, enabled);
                    }
                } else if (type == -125) {
                    // Tag 131 under kind 0: a two-element list built by encode from
                    // certificateChain then securityLevel.
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Index 0 is cast to String, so the first element written by encode must
                        // be a string value or null on the wire.
                        String key = (String) list.get(0);
                        // The element is cast straight to SecurityLevel, so it must already be decoded
                        // as one. The encoder writes it through this same codec under tag 129 of
                        // kind 0.
                        SecurityLevel level = (SecurityLevel) list.get(1);
                        return new KeyAttestation(key, level);
                    }
                } else {
                    // Any tag not listed for kind 0 is left to BaseCodec, which also consumes its
                    // payload.
                    return super.decode(type, byteBuffer);
                }
                // Reached only when a matched tag had a null payload or, for list tags, a payload
                // that was not a List.
                return null;
            case 1:
                // Tag 129 under kind 1: a three-element list of enabled, verbose and an extras
                // map, in the order encode writes them.
                if (type == -127) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        boolean enabled = ((Boolean) list.get(0)).booleanValue();
                        boolean verbose = ((Boolean) list.get(1)).booleanValue();
                        // The map goes to the ConfigBundle constructor exactly as readValue
                        // returned it; its key and value types are not checked here.
                        Map extras = (Map) list.get(2);
                        return new ConfigBundle(enabled, verbose, extras);
                    }
                } else if (type == -126) {
                    // Tag 130 under kind 1: a one-element list wrapping the single boolean that
                    // encode takes from Flag.value.
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        boolean flag = ((Boolean) list.get(0)).booleanValue();
                        return new Flag(flag);
                    }
                } else {
                    return super.decode(type, byteBuffer);
                }
                return null;
            case 2:
                // Kind 2 defines no types of its own, so every tag, even 129 and up, is handled by
                // BaseCodec.
                return super.decode(type, byteBuffer);
            default:
                // Default table, reached for kind 3 and every kind other than 0, 1 and 2. Tags 129
                // to 141 carry enums as Long codes and 142 to 160 carry records as lists, matching
                // encode's case 3 tag for tag.
                if (type == -127) {
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        // Same scan as the SecurityLevel lookup, now over Level. This is also the
                        // type a Settings list holds at index 11.
                        Level[] values = Level.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            Level level = values[i];
                            if (level.code == code) {
                                result = level;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -126) {
                    // Tag 130: Mode by code, with the same first-match, null-on-miss rule.
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        Mode[] values = Mode.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            Mode mode = values[i];
                            if (mode.code == code) {
                                result = mode;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -125) {
                    // Tag 131: ScreenOutcome by code.
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        ScreenOutcome[] values = ScreenOutcome.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            ScreenOutcome outcome = values[i];
                            if (outcome.code == code) {
                                result = outcome;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -124) {
                    // Tag 132: Priority by code.
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        Priority[] values = Priority.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            Priority priority = values[i];
                            if (priority.code == code) {
                                result = priority;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -123) {
                    // Tag 133: Category by code.
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        Category[] values = Category.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            Category category = values[i];
                            if (category.code == code) {
                                result = category;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -122) {
                    // Tag 134: PickKind by code.
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        PickKind[] values = PickKind.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            // This local named kind shadows the field, so inside this loop kind is
                            // the enum constant and not the codec's table selector.
                            PickKind kind = values[i];
                            if (kind.code == code) {
                                result = kind;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -121) {
                    // Tag 135: ChannelKind by code.
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        ChannelKind[] values = ChannelKind.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            ChannelKind channel = values[i];
                            if (channel.code == code) {
                                result = channel;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -120) {
                    // Tag 136: Region by code.
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        Region[] values = Region.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            Region region = values[i];
                            if (region.code == code) {
                                result = region;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -119) {
                    // Tag 137: Severity by code; a Span list carries one of these at index 0.
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        Severity[] values = Severity.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            Severity severity = values[i];
                            if (severity.code == code) {
                                result = severity;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -118) {
                    // Tag 138: VpnState by code; a VpnStatus list carries one at index 0.
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        VpnState[] values = VpnState.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            VpnState state = values[i];
                            if (state.code == code) {
                                result = state;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -117) {
                    // Tag 139: StopReason by code; a VpnStatus list carries one at index 3.
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        StopReason[] values = StopReason.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            StopReason reason = values[i];
                            if (reason.code == code) {
                                result = reason;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -116) {
                    // Tag 140: CaptivePortalState by code.
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        CaptivePortalState[] values = CaptivePortalState.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            CaptivePortalState portalState = values[i];
                            if (portalState.code == code) {
                                result = portalState;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -115) {
                    // Tag 141: NetworkKind by code; NetworkMemory and NetworkChange lists carry
                    // one at index 0.
                    Long raw = (Long) readValue(byteBuffer);
                    if (raw != null) {
                        int code = (int) raw.longValue();
                        NetworkKind[] values = NetworkKind.values();
                        int length = values.length;
                        int i = 0;
                        while (true) {
                            result = null;
                            if (i >= length) {
                                break;
                            }
                            // Another local named kind shadowing the field, here holding the
                            // NetworkKind constant.
                            NetworkKind kind = values[i];
                            if (kind.code == code) {
                                result = kind;
                                break;
                            }
                            i++;
                        }
                        return result;
                    }
                } else if (type == -114) {
                    // Tag 142: Settings as a twelve-element list, eleven booleans followed by a
                    // Level. Each boolean is unboxed, so a null at any of indexes 0 to 10 throws
                    // NullPointerException, and a shorter list throws IndexOutOfBoundsException.
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        boolean autoConnect = ((Boolean) list.get(0)).booleanValue();
                        boolean allowLan = ((Boolean) list.get(1)).booleanValue();
                        boolean killSwitch = ((Boolean) list.get(2)).booleanValue();
                        boolean ipv6 = ((Boolean) list.get(3)).booleanValue();
                        boolean dnsOverTls = ((Boolean) list.get(4)).booleanValue();
                        boolean captiveBypass = ((Boolean) list.get(5)).booleanValue();
                        boolean splitTunnel = ((Boolean) list.get(6)).booleanValue();
                        boolean logging = ((Boolean) list.get(7)).booleanValue();
                        boolean notifications = ((Boolean) list.get(8)).booleanValue();
                        boolean metrics = ((Boolean) list.get(9)).booleanValue();
                        boolean strictMode = ((Boolean) list.get(10)).booleanValue();
                        // Index 11 must already be a Level, rebuilt from its own tag 129 in this
                        // table; a bare Long code here would throw ClassCastException.
                        Level level = (Level) list.get(11);
                        return new Settings(autoConnect, allowLan, killSwitch, ipv6, dnsOverTls, captiveBypass, splitTunnel, logging, notifications, metrics, strictMode, level);
                    }
                } else if (type == -113) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 143: Credentials as three strings, any of which may be null because
                        // only casts are applied.
                        String user = (String) list.get(0);
                        String secret = (String) list.get(1);
                        String realm = (String) list.get(2);
                        return new Credentials(user, secret, realm);
                    }
                } else if (type == -112) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 144: PickedFile as path, name, mimeType and a Long size.
                        String path = (String) list.get(0);
                        String name = (String) list.get(1);
                        String mimeType = (String) list.get(2);
                        long size = ((Long) list.get(3)).longValue();
                        // The constructor takes size first, though the wire puts it last. For the
                        // list [path, name, mimeType, 2048] this calls PickedFile(2048, path,
                        // name, mimeType).
                        return new PickedFile(size, path, name, mimeType);
                    }
                } else if (type == -111) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 145: Snapshot as five elements; index 1 is a Long RAM figure between
                        // booleans, and all five are unboxed, so none may be null.
                        boolean supportsVulkan = ((Boolean) list.get(0)).booleanValue();
                        long totalRamMb = ((Long) list.get(1)).longValue();
                        boolean isLowRam = ((Boolean) list.get(2)).booleanValue();
                        boolean powerSave = ((Boolean) list.get(3)).booleanValue();
                        boolean thermalSevere = ((Boolean) list.get(4)).booleanValue();
                        return new Snapshot(supportsVulkan, totalRamMb, isLowRam, powerSave, thermalSevere);
                    }
                } else if (type == -110) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 146: TextPair as two strings in first, second order.
                        String first = (String) list.get(0);
                        String second = (String) list.get(1);
                        return new TextPair(first, second);
                    }
                } else if (type == -109) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 147: Tag as name then value, both strings.
                        String name = (String) list.get(0);
                        String tagValue = (String) list.get(1);
                        return new Tag(name, tagValue);
                    }
                } else if (type == -108) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 148: Range as a name and two Long bounds; no ordering between start
                        // and end is checked.
                        String name = (String) list.get(0);
                        long start = ((Long) list.get(1)).longValue();
                        long end = ((Long) list.get(2)).longValue();
                        return new Range(name, start, end);
                    }
                } else if (type == -107) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 149: Span with a Severity at index 0, which must come back from its
                        // own tag 137, followed by two Long bounds.
                        Severity severity = (Severity) list.get(0);
                        long start = ((Long) list.get(1)).longValue();
                        long end = ((Long) list.get(2)).longValue();
                        return new Span(severity, start, end);
                    }
                } else if (type == -106) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 150: VpnStatus as five elements. The state, detail and reason are
                        // only cast, so null passes for them.
                        VpnState state = (VpnState) list.get(0);
                        // The timestamp is read as a boxed Long, so a null element is allowed here. The
                        // boolean at index 4 is not nullable.
                        Long timestamp = (Long) list.get(1);
                        String detail = (String) list.get(2);
                        StopReason reason = (StopReason) list.get(3);
                        boolean otherVpn = ((Boolean) list.get(4)).booleanValue();
                        return new VpnStatus(state, timestamp, detail, reason, otherVpn);
                    }
                } else if (type == -105) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 151: ReconnectSettings as a boolean then two string URLs, kept in
                        // the same order as the fields encode writes.
                        boolean autoReconnect = ((Boolean) list.get(0)).booleanValue();
                        String probeUrl = (String) list.get(1);
                        String probeUrl2 = (String) list.get(2);
                        return new ReconnectSettings(autoReconnect, probeUrl, probeUrl2);
                    }
                } else if (type == -104) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 152: LinkHealth. The wire order is alive then delay, but the
                        // constructor takes delay first, so the list [true, 35] becomes
                        // LinkHealth(35, true).
                        boolean alive = ((Boolean) list.get(0)).booleanValue();
                        long delayMs = ((Long) list.get(1)).longValue();
                        return new LinkHealth(delayMs, alive);
                    }
                } else if (type == -103) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 153: TunnelStats as two Long byte counters, two maps passed through
                        // unchecked, and a live flag.
                        long bytesUp = ((Long) list.get(0)).longValue();
                        long bytesDown = ((Long) list.get(1)).longValue();
                        Map links = (Map) list.get(2);
                        Map chain = (Map) list.get(3);
                        boolean live = ((Boolean) list.get(4)).booleanValue();
                        return new TunnelStats(bytesUp, bytesDown, links, chain, live);
                    }
                } else if (type == -102) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 154: PingTarget as host, a Long port and a boolean; the port keeps
                        // its full long width here.
                        String host = (String) list.get(0);
                        long port = ((Long) list.get(1)).longValue();
                        boolean rst = ((Boolean) list.get(2)).booleanValue();
                        return new PingTarget(host, port, rst);
                    }
                } else if (type == -101) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 155: TcpPingRequest. The targets list is passed through as decoded;
                        // its elements come back as PingTarget objects only if each was written
                        // under tag 154.
                        List targets = (List) list.get(0);
                        long tries = ((Long) list.get(1)).longValue();
                        long timeoutMs = ((Long) list.get(2)).longValue();
                        return new TcpPingRequest(targets, tries, timeoutMs);
                    }
                } else if (type == -100) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        NetworkKind kind = (NetworkKind) list.get(0);
                        // The worked time stays a boxed Long and may be null. Index 0 must hold a NetworkKind
                        // decoded through tag 141.
                        Long workedTime = (Long) list.get(1);
                        String workedHost = (String) list.get(2);
                        String workedKey = (String) list.get(3);
                        return new NetworkMemory(kind, workedTime, workedHost, workedKey);
                    }
                } else if (type == -99) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 157: PlanHost as a name and an unchecked transports list.
                        String name = (String) list.get(0);
                        List transports = (List) list.get(1);
                        return new PlanHost(name, transports);
                    }
                } else if (type == -98) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 158: TunnelPlan as a hosts list and a time in seconds.
                        List hosts = (List) list.get(0);
                        // The time must arrive as a Double; any other numeric box throws
                        // ClassCastException.
                        double atSeconds = ((Double) list.get(1)).doubleValue();
                        return new TunnelPlan(hosts, atSeconds);
                    }
                } else if (type == -97) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 159: NetworkChange wrapping a single NetworkKind that must come back
                        // from its own tag 141.
                        NetworkKind kind = (NetworkKind) list.get(0);
                        return new NetworkChange(kind);
                    }
                } else if (type == -96) {
                    Object decoded = readValue(byteBuffer);
                    List list = decoded instanceof List ? (List) decoded : null;
                    if (list != null) {
                        // Tag 160: Options. limit, optional and override stay boxed and may be
                        // null, while enabled and strict are unboxed and must be present.
                        Long limit = (Long) list.get(0);
                        boolean enabled = ((Boolean) list.get(1)).booleanValue();
                        boolean strict = ((Boolean) list.get(2)).booleanValue();
                        Boolean optional = (Boolean) list.get(3);
                        Boolean override = (Boolean) list.get(4);
                        return new Options(limit, enabled, strict, optional, override);
                    }
                } else {
                    // Tags outside 129 to 160 in the default table go to BaseCodec.
                    return super.decode(type, byteBuffer);
                }
                // Reached when a matched tag's payload was null or not the List it required.
                return null;
        }
    }

    /**
     * Switches on kind, then tests the object's runtime type with instanceof. On a match it writes
     * the tag and calls encode again on the payload, which, being a Long or a list, falls through
     * to super.encode. The element order of each list is what decode reads by index, so both sides
     * must change together. A null, or any object with no match in the current kind, goes straight
     * to BaseCodec.
     */
    @Override
    public void encode(ByteArrayOutputStream byteSink, Object obj) {
        switch (this.kind) {
            case 0:
                if (obj instanceof SecurityLevel) {
                    // ByteArrayOutputStream.write(int) keeps the low 8 bits, so 129 goes out as
                    // byte 0x81, which decode sees as -127.
                    byteSink.write(129);
                    // The enum is reduced to its code boxed as a Long, which decode casts back to
                    // Long; a Long matches no type here, so the inner call passes it to
                    // super.encode.
                    encode(byteSink, Long.valueOf(((SecurityLevel) obj).code));
                    return;
                } else if (obj instanceof Capability) {
                    byteSink.write(130);
                    Capability capability = (Capability) obj;
                    // The boolean field is autoboxed into the list; name then enabled is the order
                    // decode reads at indexes 0 and 1.
                    encode(byteSink, CollectionsKt.listOf(capability.name, capability.enabled));
                    return;
                } else if (obj instanceof KeyAttestation) {
                    byteSink.write(131);
                    KeyAttestation attestation = (KeyAttestation) obj;
                    // Order certificateChain then securityLevel is what decode reads at indexes 0
                    // and 1; the level is a SecurityLevel object, not its code.
                    encode(byteSink, CollectionsKt.listOf(attestation.certificateChain, attestation.securityLevel));
                    return;
                } else {
                    super.encode(byteSink, obj);
                    return;
                }
            case 1:
                if (obj instanceof ConfigBundle) {
                    byteSink.write(129);
                    ConfigBundle configBundle = (ConfigBundle) obj;
                    // Order enabled, verbose, extras matches decode's indexes 0, 1 and 2 for tag
                    // 129 under kind 1.
                    encode(byteSink, CollectionsKt.listOf(configBundle.enabled, configBundle.verbose, configBundle.extras));
                    return;
                } else if (obj instanceof Flag) {
                    byteSink.write(130);
                    // Even a single field is wrapped in a list, because decode for tag 130 under
                    // kind 1 requires a List payload.
                    encode(byteSink, CollectionsKt.listOf(((Flag) obj).value));
                    return;
                } else {
                    super.encode(byteSink, obj);
                    return;
                }
            // Tags run from 129 to 160 in the same sequence decode checks them, 129 as -127
            // through 160 as -96; any reassignment must be mirrored there.
            case 3:
                if (obj instanceof Level) {
                    byteSink.write(129);
                    // Level's code is boxed as a Long, the same way every enum in this table is
                    // sent.
                    encode(byteSink, Long.valueOf(((Level) obj).code));
                    return;
                }
                if (obj instanceof Mode) {
                    byteSink.write(130);
                    encode(byteSink, Long.valueOf(((Mode) obj).code));
                    return;
                }
                if (obj instanceof ScreenOutcome) {
                    byteSink.write(131);
                    encode(byteSink, Long.valueOf(((ScreenOutcome) obj).code));
                    return;
                }
                if (obj instanceof Priority) {
                    byteSink.write(132);
                    encode(byteSink, Long.valueOf(((Priority) obj).code));
                    return;
                }
                if (obj instanceof Category) {
                    byteSink.write(133);
                    encode(byteSink, Long.valueOf(((Category) obj).code));
                    return;
                }
                if (obj instanceof PickKind) {
                    byteSink.write(134);
                    encode(byteSink, Long.valueOf(((PickKind) obj).code));
                    return;
                }
                if (obj instanceof ChannelKind) {
                    byteSink.write(135);
                    encode(byteSink, Long.valueOf(((ChannelKind) obj).code));
                    return;
                }
                if (obj instanceof Region) {
                    byteSink.write(136);
                    encode(byteSink, Long.valueOf(((Region) obj).code));
                    return;
                }
                if (obj instanceof Severity) {
                    byteSink.write(137);
                    encode(byteSink, Long.valueOf(((Severity) obj).code));
                    return;
                }
                if (obj instanceof VpnState) {
                    byteSink.write(138);
                    encode(byteSink, Long.valueOf(((VpnState) obj).code));
                    return;
                }
                if (obj instanceof StopReason) {
                    byteSink.write(139);
                    encode(byteSink, Long.valueOf(((StopReason) obj).code));
                    return;
                }
                if (obj instanceof CaptivePortalState) {
                    byteSink.write(140);
                    encode(byteSink, Long.valueOf(((CaptivePortalState) obj).code));
                    return;
                }
                if (obj instanceof NetworkKind) {
                    byteSink.write(141);
                    encode(byteSink, Long.valueOf(((NetworkKind) obj).code));
                    return;
                }
                if (obj instanceof Settings) {
                    byteSink.write(142);
                    Settings settings = (Settings) obj;
                    // Twelve elements, eleven booleans and then the Level object, which decode
                    // expects at index 11 as a Level.
                    encode(byteSink, CollectionsKt.listOf(settings.autoConnect, settings.allowLan, settings.killSwitch, settings.ipv6, settings.dnsOverTls, settings.captiveBypass, settings.splitTunnel, settings.logging, settings.notifications, settings.metrics, settings.strictMode, settings.level));
                    return;
                }
                if (obj instanceof Credentials) {
                    byteSink.write(143);
                    Credentials credentials = (Credentials) obj;
                    encode(byteSink, CollectionsKt.listOf(credentials.user, credentials.secret, credentials.realm));
                    return;
                }
                if (obj instanceof PickedFile) {
                    byteSink.write(144);
                    PickedFile file = (PickedFile) obj;
                    // Size is written last here even though PickedFile's constructor takes it
                    // first; decode reorders it.
                    encode(byteSink, CollectionsKt.listOf(file.path, file.name, file.mimeType, file.size));
                    return;
                }
                if (obj instanceof Snapshot) {
                    byteSink.write(145);
                    Snapshot snapshot = (Snapshot) obj;
                    // Order supportsVulkan, totalRamMb, isLowRam, powerSave, thermalSevere matches
                    // decode's indexes 0 to 4.
                    encode(byteSink, CollectionsKt.listOf(snapshot.supportsVulkan, snapshot.totalRamMb, snapshot.isLowRam, snapshot.powerSave, snapshot.thermalSevere));
                    return;
                }
                if (obj instanceof TextPair) {
                    byteSink.write(146);
                    TextPair pair = (TextPair) obj;
                    encode(byteSink, CollectionsKt.listOf(pair.first, pair.second));
                    return;
                }
                if (obj instanceof Tag) {
                    byteSink.write(147);
                    Tag tag = (Tag) obj;
                    encode(byteSink, CollectionsKt.listOf(tag.name, tag.value));
                    return;
                }
                if (obj instanceof Range) {
                    byteSink.write(148);
                    Range range = (Range) obj;
                    // Order name, start, end matches decode's indexes 0, 1 and 2 for tag 148.
                    encode(byteSink, CollectionsKt.listOf(range.name, range.start, range.end));
                    return;
                }
                if (obj instanceof Span) {
                    byteSink.write(149);
                    Span span = (Span) obj;
                    // The Severity goes in as an object, not its code, because decode casts index
                    // 0 straight to Severity.
                    encode(byteSink, CollectionsKt.listOf(span.severity, span.start, span.end));
                    return;
                }
                if (obj instanceof VpnStatus) {
                    byteSink.write(150);
                    VpnStatus status = (VpnStatus) obj;
                    // A null timestamp goes in as a null list element, which decode accepts
                    // because it keeps the value boxed.
                    encode(byteSink, CollectionsKt.listOf(status.state, status.timestamp, status.detail, status.stopReason, status.otherVpn));
                    return;
                }
                if (obj instanceof ReconnectSettings) {
                    byteSink.write(151);
                    ReconnectSettings settings = (ReconnectSettings) obj;
                    encode(byteSink, CollectionsKt.listOf(settings.autoReconnect, settings.probeUrl, settings.probeUrl2));
                    return;
                }
                if (obj instanceof LinkHealth) {
                    byteSink.write(152);
                    LinkHealth health = (LinkHealth) obj;
                    // Alive first, then delayMs; decode reverses them when calling the LinkHealth
                    // constructor.
                    encode(byteSink, CollectionsKt.listOf(health.alive, health.delayMs));
                    return;
                }
                if (obj instanceof TunnelStats) {
                    byteSink.write(153);
                    TunnelStats stats = (TunnelStats) obj;
                    // Two counters, two maps and a flag, matching decode's indexes 0 to 4 for tag
                    // 153.
                    encode(byteSink, CollectionsKt.listOf(stats.bytesUp, stats.bytesDown, stats.links, stats.chain, stats.live));
                    return;
                }
                if (obj instanceof PingTarget) {
                    byteSink.write(154);
                    PingTarget target = (PingTarget) obj;
                    // Host, port and rst, matching decode's indexes 0, 1 and 2 for tag 154.
                    encode(byteSink, CollectionsKt.listOf(target.host, target.port, target.rst));
                    return;
                }
                if (obj instanceof TcpPingRequest) {
                    byteSink.write(155);
                    TcpPingRequest request = (TcpPingRequest) obj;
                    // The targets list is written as one element; its entries are encoded by
                    // whatever BaseCodec does with list elements.
                    encode(byteSink, CollectionsKt.listOf(request.targets, request.tries, request.timeoutMs));
                    return;
                }
                if (obj instanceof NetworkMemory) {
                    byteSink.write(156);
                    NetworkMemory memory = (NetworkMemory) obj;
                    // The NetworkKind goes in as an object at index 0, with workedTime allowed to
                    // be null at index 1.
                    encode(byteSink, CollectionsKt.listOf(memory.kind, memory.workedTime, memory.workedHost, memory.workedKey));
                    return;
                }
                if (obj instanceof PlanHost) {
                    byteSink.write(157);
                    PlanHost host = (PlanHost) obj;
                    encode(byteSink, CollectionsKt.listOf(host.name, host.transports));
                    return;
                }
                if (obj instanceof TunnelPlan) {
                    byteSink.write(158);
                    TunnelPlan plan = (TunnelPlan) obj;
                    // atSeconds is autoboxed to a Double, the only numeric box decode accepts at
                    // index 1.
                    encode(byteSink, CollectionsKt.listOf(plan.hosts, plan.atSeconds));
                    return;
                }
                if (obj instanceof NetworkChange) {
                    byteSink.write(159);
                    // A single-element list holding the NetworkKind, which is nested under tag 141.
                    encode(byteSink, CollectionsKt.listOf(((NetworkChange) obj).kind));
                    return;
                } else if (obj instanceof Options) {
                    byteSink.write(160);
                    Options options = (Options) obj;
                    // limit, optional and override may be null elements; enabled and strict must
                    // be non-null for decode to unbox them.
                    encode(byteSink, CollectionsKt.listOf(options.limit, options.enabled, options.strict, options.optional, options.override));
                    return;
                } else {
                    super.encode(byteSink, obj);
                    return;
                }
            default:
                // Every kind other than 0, 1 and 3 has no encode table, so all of its objects are
                // written by BaseCodec.
                super.encode(byteSink, obj);
                return;
        }
    }
}
