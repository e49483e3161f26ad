// A Pigeon data class of the API file that ValueCodec kind 1 serves (tag 130); no Android code here makes or reads one.
package unnamed;

public final class Flag {
    public final boolean value;

    public Flag(boolean value) {
        this.value = value;
    }
}
