/*
 * Abstract base for Parcelable creators that adds nothing to the interface.
 */
package unnamed;

import android.os.Parcelable;

public abstract class ParcelCreator2 implements Parcelable.Creator {
}
