// A Pigeon data class of the bobvpn API file (ValueCodec kind 3 tag 147); no Android code here makes or reads one.
package unnamed;

public final class Tag {
    public final String name;
    public final String value;

    public Tag(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
