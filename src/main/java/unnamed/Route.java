// One route of the VPN interface.
package unnamed;

public final class Route {
    public final String address;
    public final int prefixLength;

    public Route(String address, int prefixLength) {
        this.address = address;
        this.prefixLength = prefixLength;
    }
}
