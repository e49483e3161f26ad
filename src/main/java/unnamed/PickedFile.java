// FilesApi.pick's answer (Pigeon data class): the copy in the cache, the name to show and its MIME type.
package unnamed;

public final class PickedFile {
    public final long size;
    public final String path;
    public final String name;
    public final String mimeType;

    public PickedFile(long size, String path, String name, String mimeType) {
        this.size = size;
        this.path = path;
        this.name = name;
        this.mimeType = mimeType;
    }
}
