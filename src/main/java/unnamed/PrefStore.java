// The shared key-value store read by the service, the boot receiver and the UI: one file per key in a directory.
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Plain files, so that every process and thread sees a value once put returns: a value is written
 * to a temporary file and moved over the key's file. An empty value removes the key.
 */
public final class PrefStore {
    public final File dir;

    public PrefStore(File dir) {
        this.dir = dir;
    }

    /** The value, or "" when the key is absent or unreadable. */
    public String get(String key) {
        try {
            return new String(Files.readAllBytes(new File(dir, key).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public void put(String key, String value) {
        File file = new File(dir, key);
        try {
            if (value.isEmpty()) {
                Files.deleteIfExists(file.toPath());
                return;
            }
            dir.mkdirs();
            File temp = File.createTempFile(key + ".", ".tmp", dir);
            Files.write(temp.toPath(), value.getBytes(StandardCharsets.UTF_8));
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("cannot store " + key, e);
        }
    }
}
