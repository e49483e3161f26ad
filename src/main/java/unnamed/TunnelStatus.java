// The tunnel status the service publishes: to bound clients as JSON, to the tile, widgets and notification.
package unnamed;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One status of the tunnel. state is "connecting", "connected", "reasserting", "disconnecting" or
 * "disconnected"; since is the epoch ms of the connection (or null); error is the text shown to
 * the person (or null); reason is "expired" or "stopped" after the tunnel ended (or null);
 * otherVpn is true when another app's VPN is on. Its JSON (toJson, fromJson) is
 * {"state":s,"since":ms,"error":s,"reason":s,"otherVpn":b}, null fields left out.
 */
public final class TunnelStatus {
    /** What the tile and the widgets show before the service publishes anything. */
    public static final TunnelStatus DEFAULT = new TunnelStatus("disconnected", null, null, null, false, 30);

    public final String state;
    public final Long since;
    public final String error;
    public final String reason;
    public final boolean otherVpn;

    /** Each set bit of defaultsMask (2 since, 4 error, 8 reason, 16 otherVpn) gives that field its default. */
    public TunnelStatus(String state, Long since, String error, String reason, boolean otherVpn, int defaultsMask) {
        this.state = state;
        this.since = (defaultsMask & 2) != 0 ? null : since;
        this.error = (defaultsMask & 4) != 0 ? null : error;
        this.reason = (defaultsMask & 8) != 0 ? null : reason;
        this.otherVpn = (defaultsMask & 16) == 0 && otherVpn;
    }

    /** A copy with a new state; each set bit of mask (1 state, 2 since, 4 error) keeps that field of src. */
    public static TunnelStatus copy(TunnelStatus src, String state, Long since, String error, int mask) {
        return new TunnelStatus((mask & 1) != 0 ? src.state : state, (mask & 2) != 0 ? src.since : since,
                (mask & 4) != 0 ? src.error : error, src.reason, src.otherVpn, 0);
    }

    public String toJson() {
        try {
            return new JSONObject().put("state", state).put("since", since).put("error", error)
                    .put("reason", reason).put("otherVpn", otherVpn).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads toJson's text back; a missing state reads as "disconnected". */
    public static TunnelStatus fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new TunnelStatus(o.optString("state", "disconnected"),
                o.isNull("since") ? null : o.optLong("since"),
                o.isNull("error") ? null : o.optString("error"),
                o.isNull("reason") ? null : o.optString("reason"), o.optBoolean("otherVpn"), 0);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TunnelStatus)) {
            return false;
        }
        TunnelStatus that = (TunnelStatus) other;
        return state.equals(that.state) && Objects.equals(since, that.since) && Objects.equals(error, that.error)
                && Objects.equals(reason, that.reason) && otherVpn == that.otherVpn;
    }

    @Override
    public int hashCode() {
        return Objects.hash(state, since, error, reason, otherVpn);
    }
}
