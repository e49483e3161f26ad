/*
 * Parcelable list of keyed entries plus an extras bundle, with a key index built once in the
 * constructor.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class KeyedParcelableList extends SafeParcelable {
  public static final Parcelable.Creator<KeyedParcelableList> CREATOR = new IndexedParcelCreator(22);
  public final Bundle extras;
  public final List items;
  public final HashMap itemsByKey;

  public KeyedParcelableList(Bundle bundle, ArrayList arrayList) {
    this.extras = bundle;
    this.items = arrayList;
    HashMap map = new HashMap();
    int size = arrayList.size();
    int i = 0;
    while (i < size) {
      Object obj = arrayList.get(i);
      i++;
      KeyedEntry entry = (KeyedEntry) obj;
      // Every item must be a KeyedEntry. With duplicate keys the later entry replaces the earlier
      // one in the index, while items keeps both.
      map.put(entry.key, entry);
    }
    this.itemsByKey = map;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int i) {
    int header = ParcelWriter.beginHeader(parcel, 20293);
    ParcelWriter.writeBundle(parcel, 1, this.extras);
    // Only extras and items are written; the index is derived from items.
    ParcelWriter.writeList(parcel, 2, this.items);
    ParcelWriter.endHeader(parcel, header);
  }
}
