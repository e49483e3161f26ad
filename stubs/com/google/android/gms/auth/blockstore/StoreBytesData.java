// Stand-in for Play services' StoreBytesData: one Block Store entry to store.
package com.google.android.gms.auth.blockstore;

public final class StoreBytesData {
    public final byte[] bytes;
    public final String key;
    public final boolean shouldBackupToCloud;

    public StoreBytesData(byte[] bytes, String key, boolean shouldBackupToCloud) {
        this.bytes = bytes;
        this.key = key;
        this.shouldBackupToCloud = shouldBackupToCloud;
    }

    public static final class Builder {
        private byte[] bytes;
        /**
         * Without setKey the key stays null here, while the library's builder falls back to Block
         * Store's default key.
         */
        private String key;
        private boolean shouldBackupToCloud;

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setShouldBackupToCloud(boolean shouldBackupToCloud) {
            this.shouldBackupToCloud = shouldBackupToCloud;
            return this;
        }

        public StoreBytesData build() {
            return new StoreBytesData(bytes, key, shouldBackupToCloud);
        }
    }
}
