/*
 * f switches on caseIndex: case 0 passes value to the given ow with cq.b, the others extract one
 * byte.
 */
package unnamed;

public final class LongFieldSerializer implements sn {
    public final int caseIndex;
    public final long value;

    public LongFieldSerializer(long value, int caseIndex) {
        this.caseIndex = caseIndex;
        this.value = value;
    }

    @Override
    public final Object f(Object obj) {
        int caseIndex = this.caseIndex;
        long value = this.value;
        switch (caseIndex) {
            case 0:
                ((ow) obj).e(cq.b, value);
                return null;
            // E.g. value 4660 with index 1 gives (4660 >> 8) & 255 = 18, returned as "18"; the
            // argument must be an Integer.
            default:
                // Byte at the given index, lowest first
                return String.valueOf((value >> (((Integer) obj).intValue() * 8)) & 255);
        }
    }
}
