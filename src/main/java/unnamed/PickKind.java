// What FilesApi.pick asks for (Pigeon enum, wire code): IMAGE is sniffed and re-encoded, FILE is taken by its name.
package unnamed;

public enum PickKind {
    IMAGE(0),
    FILE(1);

    public final int code;

    PickKind(int code) {
        this.code = code;
    }
}
