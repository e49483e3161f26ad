/*
 * Immutable value whose equality and hash cover the hosts, the transports and the time.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A plan of hosts and transports, with its time in seconds.
 */
public final class Plan {
    public final List hosts;
    public final LinkedHashMap transports;
    public final double atSeconds;

    public Plan(List hosts, LinkedHashMap transports, double atSeconds) {
        this.hosts = hosts;
        this.transports = transports;
        this.atSeconds = atSeconds;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Plan) {
                Plan other = (Plan) o;
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, and
                // Double.hashCode agrees with both rules.
                if (hosts.equals(other.hosts) && transports.equals(other.transports) && Double.compare(atSeconds, other.atSeconds) == 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier pattern: hosts first, then transports, then the time added
        // last without a multiplier.
        int result = hosts.hashCode() * 31;
        result = (transports.hashCode() + result) * 31;
        return Double.hashCode(atSeconds) + result;
    }

    @Override
    public final String toString() {
        return "Plan(hosts=" + hosts + ", transports=" + transports + ", atSeconds=" + atSeconds + ")";
    }
}
