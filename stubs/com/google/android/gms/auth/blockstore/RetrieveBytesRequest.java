// Stand-in for Play services' RetrieveBytesRequest: which Block Store entries to read.
package com.google.android.gms.auth.blockstore;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are public here, while the library exposes them through getKeys and isRetrieveAll.
 */
public final class RetrieveBytesRequest {
    public final List<String> keys;
    public final boolean retrieveAll;

    public RetrieveBytesRequest(List<String> keys, boolean retrieveAll) {
        this.keys = keys;
        this.retrieveAll = retrieveAll;
    }

    public static final class Builder {
        private List<String> keys = new ArrayList<>();
        private boolean retrieveAll;

        public Builder setKeys(List<String> keys) {
            this.keys = keys;
            return this;
        }

        public Builder setRetrieveAll(boolean retrieveAll) {
            this.retrieveAll = retrieveAll;
            return this;
        }

        public RetrieveBytesRequest build() {
            return new RetrieveBytesRequest(keys, retrieveAll);
        }
    }
}
