/*
 * Rebuilds one of two saved-state types from a Parcel, chosen by kind: 0 yields ViewSavedState and
 * any other value yields ParcelState. Both createFromParcel overloads follow the same branches;
 * the one without a class loader passes null. newArray sizes an array of the matching type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0:
                Parcelable parcelable = parcel.readParcelable(null);
                // Kind 0 only accepts a parcel whose leading parcelable is null, and answers with
                // the shared EMPTY instance. A non-null super state goes to
                // StateErrors.throwIllegalState instead.
                if (parcelable == null) {
                    return ViewSavedState.EMPTY;
                }
                StateErrors.throwIllegalState("superState must be null");
                return null;
            default:
                return new ParcelState(parcel, null);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (this.kind) {
            case 0:
                Parcelable parcelable = parcel.readParcelable(classLoader);
                if (parcelable == null) {
                    return ViewSavedState.EMPTY;
                }
                StateErrors.throwIllegalState("superState must be null");
                return null;
            default:
                return new ParcelState(parcel, classLoader);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0:
                return new ViewSavedState[size];
            default:
                return new ParcelState[size];
        }
    }
}
