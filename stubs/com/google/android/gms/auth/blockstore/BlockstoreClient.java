// Stand-in for Play services' Block Store client: keeps the app's small byte entries outside the app's own data, on this machine.
package com.google.android.gms.auth.blockstore;

import android.app.KeyguardManager;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries live in Play services, not in the app, so they outlast the app's data: here a map
 * held for the whole process. Each call's work is done at once and its Task is complete.
 */
public final class BlockstoreClient {
    public static final Map<String, RetrieveBytesResponse.BlockstoreData> entries = new LinkedHashMap<>();

    public final Context context;

    public BlockstoreClient(Context context) {
        this.context = context;
    }

    /** Backups are end-to-end encrypted when the device has a screen lock. */
    public Task<Boolean> isEndToEndEncryptionAvailable() {
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        return Tasks.forResult(keyguard != null && keyguard.isDeviceSecure());
    }

    /** The result is the number of bytes stored. */
    public Task<Integer> storeBytes(StoreBytesData data) {
        synchronized (entries) {
            entries.put(data.key, new RetrieveBytesResponse.BlockstoreData(data.bytes.clone()));
        }
        return Tasks.forResult(data.bytes.length);
    }

    public Task<RetrieveBytesResponse> retrieveBytes(RetrieveBytesRequest request) {
        Map<String, RetrieveBytesResponse.BlockstoreData> found = new LinkedHashMap<>();
        synchronized (entries) {
            for (Map.Entry<String, RetrieveBytesResponse.BlockstoreData> entry : entries.entrySet()) {
                if (request.retrieveAll || request.keys.contains(entry.getKey())) {
                    found.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return Tasks.forResult(new RetrieveBytesResponse(found));
    }

    /** The result tells whether anything was deleted. */
    public Task<Boolean> deleteBytes(DeleteBytesRequest request) {
        boolean deleted;
        synchronized (entries) {
            deleted = entries.keySet().removeAll(request.keys);
        }
        return Tasks.forResult(deleted);
    }
}
