// A name with an on/off flag; AppApi.capabilities answers a list of them (Pigeon data class, ValueCodec kind 0 tag 130).
package unnamed;

public final class Capability {
    public final String name;
    public final boolean enabled;

    public Capability(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
