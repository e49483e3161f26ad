// A Pigeon data class of the bobvpn API file (ValueCodec kind 3 tag 149); no Android code here makes or reads one.
package unnamed;

public final class Span {
    public final Severity severity;
    public final long start;
    public final long end;

    public Span(Severity severity, long start, long end) {
        this.severity = severity;
        this.start = start;
        this.end = end;
    }
}
