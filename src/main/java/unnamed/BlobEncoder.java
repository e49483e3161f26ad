/*
 * Serializes a blob payload by writing its clearBlob byte array and then its encryptedBlob list to
 * the given ObjectWriter, each under a key built once as a static field.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public final class BlobEncoder implements ExtendedBridge {
    public static final BlobEncoder INSTANCE = new BlobEncoder();
    public static final wh clearBlobKey = wh.a("clearBlob");
    public static final wh encryptedBlobKey = wh.a("encryptedBlob");

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        BlobSource blobSource = (BlobSource) obj;
        ObjectWriter objectWriter = (ObjectWriter) context;
        byte[] clearBlob = ((BlobPayload) blobSource).clearBlob;
        objectWriter.write(clearBlobKey, clearBlob);
        List list = ((BlobPayload) blobSource).encryptedBlob;
        objectWriter.write(encryptedBlobKey, list);
    }
}
