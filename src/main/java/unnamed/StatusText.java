// The display kinds of a tunnel status, each with its text (the tile's subtitle, the widget's text).
package unnamed;

import app.beldazo.android.R;

public enum StatusText {
    DISCONNECTED(R.string.vpn_disconnected),
    OTHER_VPN(R.string.vpn_other_vpn),
    EXPIRED(R.string.vpn_expired),
    CONNECTING(R.string.vpn_connecting),
    PROTECTED(R.string.vpn_protected),
    NO_ANSWER(R.string.vpn_no_answer),
    WHITE_LISTS(R.string.vpn_white_lists),
    RECONNECTING(R.string.vpn_reconnecting),
    DISCONNECTING(R.string.vpn_disconnecting);

    public final int res;

    StatusText(int res) {
        this.res = res;
    }

    public static int labelRes(StatusText kind) {
        return kind.res;
    }
}
