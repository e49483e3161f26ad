/*
 * Value object pairing a liveness flag with a delay in milliseconds, equal only to another
 * LinkHealth with both fields the same.
 */
package unnamed;

public final class LinkHealth {
    public final boolean alive;
    public final long delayMs;

    public LinkHealth(long delayMs, boolean alive) {
        this.alive = alive;
        this.delayMs = delayMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || !other.getClass().equals(LinkHealth.class)) {
            return false;
        }
        if (this != other) {
            LinkHealth that = (LinkHealth) other;
            if (this.alive != that.alive || this.delayMs != that.delayMs) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the class hash, alive and delayMs in that order with factor 31, so equal objects
        // hash alike; e.g. delayMs 5 adds Long.hashCode(5) = 5 at the end.
        return Long.hashCode(this.delayMs) + ((Boolean.hashCode(this.alive) + (LinkHealth.class.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "LinkHealth(alive=" + this.alive + ", delayMs=" + this.delayMs + ")";
    }
}
