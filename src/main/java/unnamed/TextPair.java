// A Pigeon data class of the bobvpn API file (ValueCodec kind 3 tag 146, once called Pair, which shadowed kotlin.Pair); no Android code here makes or reads one.
package unnamed;

public final class TextPair {
    public final String first;
    public final String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
