// Stand-in for Play services' RetrieveBytesResponse: the Block Store entries found, by key.
package com.google.android.gms.auth.blockstore;

import java.util.Map;

public final class RetrieveBytesResponse {
    private final Map<String, BlockstoreData> blockstoreDataMap;

    public RetrieveBytesResponse(Map<String, BlockstoreData> blockstoreDataMap) {
        this.blockstoreDataMap = blockstoreDataMap;
    }

    public Map<String, BlockstoreData> getBlockstoreDataMap() {
        return blockstoreDataMap;
    }

    /** One stored entry. */
    public static final class BlockstoreData {
        private final byte[] bytes;

        public BlockstoreData(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }
}
