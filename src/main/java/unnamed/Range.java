// A Pigeon data class of the bobvpn API file (ValueCodec kind 3 tag 148); no Android code here makes or reads one.
package unnamed;

public final class Range {
    public final String name;
    public final long start;
    public final long end;

    public Range(String name, long start, long end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }
}
