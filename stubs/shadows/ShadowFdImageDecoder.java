// Robolectric shadow standing in for the device's image decoder on a file descriptor (ImageDecoder.nCreate(FileDescriptor, long, ...) of API 34+), which Robolectric's legacy graphics leaves out.
package shadows;

import android.graphics.ImageDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * A content URI's image (ImageDecoder.createSource(ContentResolver, Uri)) is decoded from its file
 * descriptor: the bytes from the descriptor's position go to Robolectric's byte-array decoder.
 */
@Implements(value = ImageDecoder.class, minSdk = 34)
public class ShadowFdImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(fd);
        byte[] buffer = new byte[8192];
        for (int n; (length < 0 || bytes.size() < length) && (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return nCreate(bytes.toByteArray(), 0, bytes.size(), preferAnimation, src);
    }
}
