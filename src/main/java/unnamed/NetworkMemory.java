/*
 * Holds a network kind together with the time, host and key recorded as having worked, as an
 * immutable value compared field by field. Any of the four fields may be null. Both equals and
 * hashCode treat null as an ordinary value, so two instances built from the same arguments compare
 * equal and hash alike.
 */
package unnamed;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkMemory {
    public final NetworkKind kind;
    public final Long workedTime;
    public final String workedHost;
    public final String workedKey;

    public NetworkMemory(NetworkKind kind, Long workedTime, String workedHost, String workedKey) {
        this.kind = kind;
        this.workedTime = workedTime;
        this.workedHost = workedHost;
        this.workedKey = workedKey;
    }

    @Override
    public final boolean equals(Object obj) {
        NetworkKind scale;
        NetworkKind scale2;
        Long time;
        Long time2;
        String str;
        String str2;
        String str3;
        String str4;
        // Requires the exact class rather than instanceof. When both sides are the same object, it
        // returns true without comparing fields.
        if (obj != null && obj.getClass().equals(NetworkMemory.class)) {
            if (this != obj) {
                NetworkMemory networkMemory = (NetworkMemory) obj;
                scale = this.kind;
                scale2 = networkMemory.kind;
                // Intrinsics.areEqual is null-safe: two nulls are equal, and a null against a
                // non-null is not.
                if (!Intrinsics.areEqual(scale, scale2)) {
                    return false;
                }
                time = this.workedTime;
                time2 = networkMemory.workedTime;
                if (!Intrinsics.areEqual(time, time2)) {
                    return false;
                }
                str = this.workedHost;
                str2 = networkMemory.workedHost;
                if (!Intrinsics.areEqual(str, str2)) {
                    return false;
                }
                str3 = this.workedKey;
                str4 = networkMemory.workedKey;
                if (!Intrinsics.areEqual(str3, str4)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Seeds with the class hash and folds in each field as h = (h + fieldHash) * 31. The last
        // field is added without a final multiply, and a null field contributes 0.
        int classOffset = NetworkMemory.class.hashCode() * 31;
        classOffset = (Objects.hashCode(this.kind) + classOffset) * 31;
        classOffset = (Objects.hashCode(this.workedTime) + classOffset) * 31;
        classOffset = (Objects.hashCode(this.workedHost) + classOffset) * 31;
        return Objects.hashCode(this.workedKey) + classOffset;
    }

    @Override
    public final String toString() {
        return "NetworkMemory(kind=" + this.kind + ", workedTime=" + this.workedTime + ", workedHost=" + this.workedHost + ", workedKey=" + this.workedKey + ')';
    }
}
