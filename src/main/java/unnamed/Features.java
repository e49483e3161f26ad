// The app's feature flags kept in the shared store.
package unnamed;

import android.content.Context;

public final class Features {
    /** The person added the tile: the UI no longer offers it ("tile_offered", read by TileOfferCoroutine). */
    public static void onTileAdded(Context context) {
        new PrefStore(new AppFiles(context.getFilesDir()).storeDir).put("tile_offered", "1");
    }

    private Features() {
    }
}
