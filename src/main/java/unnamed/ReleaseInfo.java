/*
 * A Parcelable record of a release's version, file name, size, priority and cache flag;
 * writeToParcel writes them as fields 1 to 5, in that order, through ar helpers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReleaseInfo extends w {
    public static final Parcelable.Creator<ReleaseInfo> CREATOR = new il0(6);
    public final String fileName;
    public final boolean isCached;
    public final int priority;
    public final long sizeBytes;
    public final int version;

    public ReleaseInfo(int version, String fileName, long sizeBytes, int priority, boolean isCached) {
        this.version = version;
        this.fileName = fileName;
        this.sizeBytes = sizeBytes;
        this.priority = priority;
        this.isCached = isCached;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value from ar.f0 is kept only to pass to ar.g0 after the fifth field.
        int headerStart = ar.f0(parcel, 20293);
        ar.e0(parcel, 1, 4);
        parcel.writeInt(this.version);
        ar.Z(parcel, 2, this.fileName);
        ar.e0(parcel, 3, 8);
        parcel.writeLong(this.sizeBytes);
        ar.e0(parcel, 4, 4);
        parcel.writeInt(this.priority);
        // The boolean goes out as an int, 1 for true and 0 for false.
        ar.e0(parcel, 5, 4);
        parcel.writeInt(this.isCached ? 1 : 0);
        ar.g0(parcel, headerStart);
    }
}
