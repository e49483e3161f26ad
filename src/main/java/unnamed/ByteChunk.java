/*
 * Carries an integer type, a byte array and a boolean flag, each assigned once in the constructor
 * and stored as given.
 */
package unnamed;

public final class ByteChunk {
    public final boolean flag;
    public final byte[] bytes;
    public final int type;

    public ByteChunk(int i, byte[] bArr, boolean z) {
        this.type = i;
        this.bytes = bArr;
        this.flag = z;
    }
}
