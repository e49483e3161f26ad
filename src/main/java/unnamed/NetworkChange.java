/*
 * Value wrapper for a NetworkKind whose equality and hash depend only on the kind. It requires an
 * exact class match, so subclasses never compare equal.
 */
package unnamed;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkChange {
    public final NetworkKind kind;

    public NetworkChange(NetworkKind networkType2) {
        this.kind = networkType2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !obj.getClass().equals(NetworkChange.class)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        return Intrinsics.areEqual(this.kind, ((NetworkChange) obj).kind);
    }

    @Override
    public final int hashCode() {
        // A null kind hashes to 0, which leaves 31 times the class hash.
        return Objects.hashCode(this.kind) + (NetworkChange.class.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "NetworkChange(kind=" + this.kind + ")";
    }
}
