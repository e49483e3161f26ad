// Stand-in for Play services' DeleteBytesRequest: which Block Store entries to delete.
package com.google.android.gms.auth.blockstore;

import java.util.ArrayList;
import java.util.List;

public final class DeleteBytesRequest {
    /**
     * The keys sit in a public field here, where the library exposes them through getKeys.
     */
    public final List<String> keys;

    public DeleteBytesRequest(List<String> keys) {
        this.keys = keys;
    }

    public static final class Builder {
        private List<String> keys = new ArrayList<>();

        public Builder setKeys(List<String> keys) {
            this.keys = keys;
            return this;
        }

        public DeleteBytesRequest build() {
            return new DeleteBytesRequest(keys);
        }
    }
}
