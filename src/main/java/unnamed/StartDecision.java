// The boot/update decision of TunnelStartReceiver: bring the tunnel back (START) or why not.
package unnamed;

public enum StartDecision {
    OFF("the person turned it off"),
    AUTO_OFF("\u00ab\u0410\u0432\u0442\u043e\u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435\u00bb is off"),
    STOPPED_BY_PERSON("the person stopped the app"),
    OTHER_VPN("another app's VPN is on"),
    NOT_OURS("the VPN permission is not ours"),
    START(null);

    /** Recorded as "not brought back"; null for START. */
    public final String reason;

    StartDecision(String reason) {
        this.reason = reason;
    }
}
