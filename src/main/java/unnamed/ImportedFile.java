// A file the resolver copied into (or found in) the cache, with the name and MIME type the UI sees.
package unnamed;

import java.io.File;

public final class ImportedFile {
    public final File file;
    public final String name;
    public final String mimeType;

    public ImportedFile(File file, String name, String mimeType) {
        this.file = file;
        this.name = name;
        this.mimeType = mimeType;
    }
}
