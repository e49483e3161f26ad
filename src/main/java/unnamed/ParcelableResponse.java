/*
 * Holds a Bundle of extras, an array of vh items, an int version and a ResponsePayload.
 * writeToParcel frames them in one header block as numbered fields 1 to 4. CREATOR reads objects
 * back through ResponseCreator.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableResponse extends ParcelableBase {
    public static final Parcelable.Creator<ParcelableResponse> CREATOR = new ResponseCreator(25);
    public Bundle extras;
    public vh[] items;
    public ResponsePayload payload;
    public int version;

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The position returned here must reach finishHeader, which closes the block around every
        // field written in between.
        int iBeginHeader = CoroutineUtils.beginHeader(parcel, 20293);
        CoroutineUtils.writeBundle(parcel, 1, this.extras);
        // Passes the write flags on so each element writes itself with the same flags.
        CoroutineUtils.writeTypedArray(parcel, 2, this.items, i);
        int i2 = this.version;
        // The int is written inline, with a field-3 header giving its four-byte size.
        CoroutineUtils.writeHeader(parcel, 3, 4);
        parcel.writeInt(i2);
        CoroutineUtils.writeParcelable(parcel, 4, this.payload, i);
        CoroutineUtils.finishHeader(parcel, iBeginHeader);
    }
}
