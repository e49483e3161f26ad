// Reads the end of a log file for the diagnostic report.
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kotlin.text.StringsKt;

public final class LogTail {
    private LogTail() {
    }

    /** The last maxChars characters of file (the newest lines), or "" when it is absent or unreadable. */
    public static String read(File file, int maxChars) {
        try {
            return StringsKt.takeLast(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), maxChars);
        } catch (IOException e) {
            return "";
        }
    }
}
