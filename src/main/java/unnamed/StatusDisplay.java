// How a tunnel status is shown on the tile and the widgets: the same choice as the state notification's text.
package unnamed;

public final class StatusDisplay {
    public final StatusText kind;

    public StatusDisplay(StatusText kind) {
        this.kind = kind;
    }

    /** linkDown: the server does not answer; whiteLists: the network only lets allowed sites through. */
    public static StatusDisplay describe(TunnelStatus status, boolean linkDown, boolean whiteLists) {
        StatusText kind;
        switch (status.state) {
            case "connected":
                kind = linkDown && whiteLists ? StatusText.WHITE_LISTS : linkDown ? StatusText.NO_ANSWER : StatusText.PROTECTED;
                break;
            case "connecting":
                kind = StatusText.CONNECTING;
                break;
            case "reasserting":
                kind = StatusText.RECONNECTING;
                break;
            case "disconnecting":
                kind = StatusText.DISCONNECTING;
                break;
            default:
                kind = status.otherVpn ? StatusText.OTHER_VPN
                        : "expired".equals(status.reason) ? StatusText.EXPIRED : StatusText.DISCONNECTED;
        }
        return new StatusDisplay(kind);
    }
}
