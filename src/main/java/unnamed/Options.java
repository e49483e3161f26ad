// A Pigeon data class of the bobvpn API file (ValueCodec kind 3 tag 160); no Android code here makes or reads one.
package unnamed;

public final class Options {
    public final Long limit;
    public final boolean enabled;
    public final boolean strict;
    public final Boolean optional;
    public final Boolean override;

    public Options(Long limit, boolean enabled, boolean strict, Boolean optional, Boolean override) {
        this.limit = limit;
        this.enabled = enabled;
        this.strict = strict;
        this.optional = optional;
        this.override = override;
    }
}
