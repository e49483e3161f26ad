// flutter_secure_storage's biometric re-encryption "WITH BACKUP" callback, once folded into NetworkMonitor.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

import javax.crypto.Cipher;

// Nothing creates it; it needs the secure storage plugin's classes (SecureStorage, CipherFactory, ...).
public final class BiometricMigrationCallback implements AuthenticationListener {
    public final Object connectivityManager;
    /**
     * Only callbacks and currentNetwork are non-final, but nothing in this class reassigns them
     * after the constructor; onSuccess and onError only read them and cast them back to
     * MigrationResult and CryptoClass.
     */
    public Object callbacks;
    public final Object handler;
    public final Object lock;
    public final Object request;
    public final Object callback;
    public final HashMap networkInfos;
    public Object currentNetwork;
    public final int mode;

    /**
     * Migration mode. handler holds the new Cipher, networkInfos the data, callback the encrypted
     * preferences, connectivityManager the backup preferences, lock the bridge, currentNetwork the
     * old cipher, callbacks the result and request the owner. mode 1 takes the non-biometric path
     * in onSuccess; any other value takes the biometric one.
     */
    public BiometricMigrationCallback(Object owner, Cipher cipher, HashMap data, SharedPreferences preferences,
            SharedPreferences backupPreferences, PluginBridge bridge, CryptoClass oldCipher, MigrationResult result,
            int mode) {
        // Each field is set exactly once here, so the constructor's order has no effect; mode
        // alone decides which path onSuccess and onError take.
        this.mode = mode;
        this.handler = cipher;
        this.networkInfos = data;
        this.callback = preferences;
        this.connectivityManager = backupPreferences;
        this.lock = bridge;
        this.currentNetwork = oldCipher;
        this.callbacks = result;
        this.request = owner;
    }

    /**
     * Migration mode only. If the authentication result check passes, the outcome is reported
     * through success or error on the stored result.
     */
    @Override
    public void onSuccess(Object result) {
        // In both branches the result check and the casts sit before the try, so if
        // checkAuthResult throws or an owner is of the other branch's type, the exception leaves
        // onSuccess without reaching the MigrationResult.
        switch (mode) {
            case 1: {
                BiometricCompat.checkAuthResult(result);

                MigrationResult resultCallback = (MigrationResult) this.callbacks;
                PluginBridge bridge = (PluginBridge) this.lock;
                SharedPreferences preferences = (SharedPreferences) this.callback;
                // Mode 1 expects the owner to be the SecureStorage itself; the default branch
                // instead expects a StorageMigration and reaches the storage through it.
                SecureStorage storage = (SecureStorage) this.request;

                try {
                    Log.d("FlutterSecureStorage", "Step 3/7: Initializing current biometric cipher...");
                    CipherFactory factory = storage.cipherFactory;
                    Context context = storage.context;
                    // Data is re-encrypted with the new cipher before the backup is deleted. A
                    // failure here therefore leaves the backup in place and reports through error.
                    CryptoClass currentCipher = factory.create(context, (Cipher) this.handler);

                    Log.d("FlutterSecureStorage", "Step 4/7: Encrypting all data with current biometric cipher...");
                    // Unlike the default branch, mode 1 calls encryptAll even when the data map is
                    // empty.
                    SecureStorage.encryptAll(this.networkInfos, preferences, currentCipher);

                    Log.d("FlutterSecureStorage", "Step 5/7: Deleting backup after successful re-encryption...");
                    // Runs only after encryptAll returned normally, since any exception from it
                    // jumps straight to the catch and skips this deletion.
                    CoroutineUtils.deleteBackup(preferences, (SharedPreferences) this.connectivityManager,
                            bridge, storage.options.storageName);

                    Log.d("FlutterSecureStorage", "Step 6/7: Updating algorithm markers to current...");
                    // If this throws, the backup is already deleted, the old key is not touched,
                    // storageCipher stays unchanged and the error goes to the result.
                    storage.updateAlgorithmMarkers(bridge);

                    Log.d("FlutterSecureStorage", "Step 7/7: Deleting old RSA key from Android KeyStore...");
                    // Old key deletion is best effort; a failure is logged and the migration still
                    // completes.
                    if (storage.cipherFactory.hasOldKey() && storage.options.shouldDeleteOldKeys()) {
                        try {
                            // The keystore entry goes first; if it throws, the old cipher's
                            // deleteKey is not attempted and the inner catch only logs.
                            storage.cipherFactory.oldKey(context).delete();
                            ((CryptoClass) this.currentNetwork).deleteKey(context);
                            Log.d("FlutterSecureStorage", "Old key deleted from KeyStore");
                        } catch (Exception e) {
                            Log.w("FlutterSecureStorage", "Failed to delete old key from KeyStore (may not exist)", e);
                        }
                    }

                    // The new cipher is installed only after every earlier step succeeded; on any
                    // exception, storageCipher is left unchanged.
                    storage.storageCipher = currentCipher;
                    Log.i("FlutterSecureStorage", "Non-biometric\u2192Biometric migration WITH BACKUP completed! Data now requires biometric authentication.");
                    // Dart gets no value, only the completion; success comes after storageCipher
                    // is set, so the storage already uses the new cipher.
                    resultCallback.success(null);
                } catch (Exception e) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after authentication", e);
                    // The exception itself is passed on; how far the migration got depends on
                    // which step threw, from nothing changed to backup already deleted.
                    resultCallback.error(e);
                }
                return;
            }

            default: {
                BiometricCompat.checkAuthResult(result);

                MigrationResult callback = (MigrationResult) this.callbacks;
                PluginBridge bridge = (PluginBridge) this.lock;
                SharedPreferences encryptedPrefs = (SharedPreferences) this.callback;
                StorageMigration migration = (StorageMigration) this.request;
                // Every later step reads the context, cipher factory, options and cipher through
                // this storage, not through the migration.
                SecureStorage manager = migration.storage;

                try {
                    Log.d("FlutterSecureStorage", "Step 4/8: Initializing current biometric cipher...");

                    Context context = manager.context;
                    CryptoClass currentCipher = manager.cipherFactory
                            .create(manager.context, (Cipher)this.handler);

                    // The same map is encrypted below and counted in the final log, so the count
                    // is 0 when encryption was skipped.
                    HashMap allData = this.networkInfos;

                    // Empty data skips encryption, but backup deletion and marker updates still
                    // run.
                    if (!allData.isEmpty()) {
                        Log.d("FlutterSecureStorage", "Step 5/8: Encrypting all data with current biometric cipher...");
                        SecureStorage.encryptAll(allData, encryptedPrefs, currentCipher);
                    } else {
                        Log.i("FlutterSecureStorage", "Step 5/8: No data to encrypt, skipping...");
                    }

                    Log.d("FlutterSecureStorage", "Step 6/8: Deleting backup after successful re-encryption...");
                    // Reached with empty data as well, so an empty migration still removes the
                    // backup preferences under the storage name.
                    CoroutineUtils.deleteBackup(encryptedPrefs, (SharedPreferences)this.connectivityManager,
                            bridge, manager.options.storageName);

                    Log.d("FlutterSecureStorage", "Step 7/8: Updating algorithm markers to current...");
                    manager.updateAlgorithmMarkers(bridge);

                    Log.d("FlutterSecureStorage", "Step 8/8: Deleting old biometric AES key from Android KeyStore...");
                    // Same best-effort rule as mode 1: a failed deletion is only logged and does
                    // not stop the cipher swap or the success callback.
                    if (manager.cipherFactory.hasOldKey() && manager.options.shouldDeleteOldKeys()) {
                        try {
                            manager.cipherFactory.oldKey(context).delete();
                            ((CryptoClass)this.currentNetwork).deleteKey(context);
                            Log.d("FlutterSecureStorage", "Old key deleted from KeyStore");
                        } catch (Exception e) {
                            Log.w("FlutterSecureStorage", "Failed to delete old key from KeyStore (may not exist)", e);
                        }
                    }

                    // Set only after every earlier step returned; an exception anywhere above
                    // leaves the storage on its old cipher.
                    manager.storageCipher = currentCipher;
                    Log.i("FlutterSecureStorage", "Biometric\u2192Biometric migration WITH BACKUP completed! Data now uses new biometric cipher.");
                    // For example a map of 3 entries logs "Migrated 3 data items"; an empty one
                    // logs 0.
                    Log.i("FlutterSecureStorage", "Migrated " + allData.size() + " data items with new biometric algorithm.");

                    callback.success(null);

                } catch (Exception e) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after second authentication", e);
                    callback.error(e);
                }
                return;
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Both branches only report: the given exception becomes the cause of a new one whose
        // message says which authentication failed, and no preferences, backup or cipher are
        // touched.
        switch (mode) {
            case 1:
                Log.e("FlutterSecureStorage", "Biometric authentication failed for migration", e);
                ((MigrationResult) this.callbacks).error(new Exception("Migration cancelled: Biometric authentication failed", e));
                return;

            default:
                // The default branch's message names the second authentication, so Dart can tell
                // the two failures apart by message text.
                Log.e("FlutterSecureStorage", "Second biometric authentication failed for migration", e);
                ((MigrationResult) this.callbacks).error(new Exception("Migration cancelled: Second biometric authentication failed", e));
                return;
        }
    }
}
