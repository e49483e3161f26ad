// The picked image's format as its first bytes show it (FileFetchCoroutine case 0): a GIF is copied as is, others re-encoded.
package unnamed;

public enum ImageFormat {
    GIF,
    PNG,
    OTHER
}
