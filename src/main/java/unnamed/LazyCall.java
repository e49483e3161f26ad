/*
 * Resumption frame for VpnManager.queryAlwaysOnState: it keeps the value it is resumed with and
 * calls that method again with itself, so the method can continue from where it suspended.
 */
package unnamed;

import org.json.JSONException;

public final class LazyCall extends bb {
    public int flags;
    public Object input;
    public final VpnManager resolver;

    public LazyCall(VpnManager vpnManagerResolver, bb continuation) {
        super(continuation);
        this.resolver = vpnManagerResolver;
    }

    @Override
    public final Object apply(Object obj) throws JSONException {
        // Kept before re-entry so the resumed call can read the result.
        this.input = obj;
        // marks the suspended call as resumed before re-entering it
        this.flags |= Integer.MIN_VALUE;
        return this.resolver.queryAlwaysOnState(this);
    }
}
