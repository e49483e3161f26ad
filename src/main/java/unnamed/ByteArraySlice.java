/*
 * Presents a window of length bytes starting at offset inside a byte array, with a checked indexed
 * read, an unchecked read and a bulk copy.
 */
package unnamed;

public final class ByteArraySlice extends ByteSequence {
    public final int offset;
    public final int length;

    public ByteArraySlice(byte[] bytes, int offset, int length) {
        super(bytes);
        ByteSequence.checkRange(offset, offset + length, bytes.length);
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final byte byteAt(int index) {
        int length = this.length;
        // One sign test covers both bounds, because the OR is negative when index is negative or
        // when index + 1 exceeds length; for example, length 4 and index 4 give 4 - 5 = -1.
        if ((length - (index + 1) | index) < 0) {
            if (index < 0) {
                throw new ArrayIndexOutOfBoundsException(StringConcat.withInt("Index < 0: ", index));
            }
            throw new ArrayIndexOutOfBoundsException(StringConcat.withIntPair("Index > length: ", index, ", ", length));
        }
        return this.bytes[this.offset + index];
    }

    @Override
    public final void copyTo(byte[] target, int count) {
        System.arraycopy(this.bytes, this.offset, target, 0, count);
    }

    @Override
    public final int getOffset() {
        return this.offset;
    }

    @Override
    public final byte byteAtRaw(int index) {
        return this.bytes[this.offset + index];
    }

    @Override
    public final int size() {
        return this.length;
    }
}
