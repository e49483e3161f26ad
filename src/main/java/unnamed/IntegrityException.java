// The update file is not the release it claims to be (too long, or the wrong SHA-256).
package unnamed;

import java.io.IOException;

/** Thrown by the update download (FileFetchCoroutine case 1); the caller posts INVALID for it, not DOWNLOAD_FAILED. */
public final class IntegrityException extends IOException {
    public IntegrityException(String message) {
        super(message);
    }
}
