/*
 * Bundles several unrelated roles in one class, each picked by the `kind` its constructor sets: a
 * kind 0 supplier that builds a DefaultScheduler, a kind 6 ComponentContainer that forwards only
 * the lookups a Component declared, a kind 5 VPN checker, a kind 7 persisted operation queue,
 * biometric migration callbacks, and a kind 8 updater that checks, downloads and installs an APK.
 * The five slots `primary`, `secondary`, `tertiary`, `quaternary` and `delegate` hold different
 * types for each kind, so every method casts them and works only on a container built by the
 * matching constructor. The updater path runs through downloadAndInstall, which reports each
 * outcome with updateState and postState over the coroutine scope made in the kind 8 constructor.
 * The migration roles get their cipher, data and preferences at construction and finish in
 * onSuccess or onError, where each branch ends by calling the MigrationResult.
 */
package unnamed

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInstaller
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import app.beldazo.android.update.UpdateReceiver
import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Task
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.DependencyException
import com.google.firebase.components.Qualified
import com.google.firebase.events.Publisher
import com.google.firebase.inject.Provider
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayDeque
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.function.Supplier
import javax.crypto.Cipher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One class plays several roles picked by `kind`, and what each of the five slots holds depends on
 * which constructor ran; `onSuccess` and `onError` treat kinds 1 and 2 specially and everything
 * else as the relocation role.
 */
class DependencyContainer : Supplier<Any>, AuthenticationListener, ComponentContainer, UpdateApi {
    /**
     * Set once by each constructor; 0, 5, 6, 7 and 8 are fixed there, while the generic
     * constructor takes it as an argument, and only 1 and 2 get their own branch in onSuccess and
     * onError.
     */
    @JvmField
    val kind: Int

    /**
     * Kind 6: direct-get keys; kind 5: the Handler; kind 8: the Activity; kind 7: the
     * SharedPreferences; kind 0: the executor supplier.
     */
    @JvmField
    val primary: Any?

    @JvmField
    val secondary: Any?

    @JvmField
    var tertiary: Any? = null

    /**
     * Kind 6: Provider<Set> keys; kind 7: the ArrayDeque of queued operations, also used as the
     * lock; kind 8: the CoroutineScope; kind 5: read as a Runnable by unregisterCallbacks; generic
     * constructor: the MigrationResult.
     */
    @JvmField
    var quaternary: Any? = null

    /**
     * Kind 6: the parent container that every permitted lookup forwards to; kind 5: a
     * NetworkRequest for VPN networks; kind 7: the executor; kind 0: the WorkScheduler supplier;
     * generic constructor: the storage or migration object.
     */
    @JvmField
    var delegate: Any? = null

    /** The kind 6 container's published event types, the only ones its Publisher passes on. */
    private var publishedEvents: Set<Class<*>> = emptySet()

    /**
     * Splits the declared dependencies of `args` by access style, so each lookup method below
     * checks exactly one set.
     */
    constructor(args: Component, parent: ComponentContainer) {
        kind = 6
        val hashSet = HashSet<Any?>()
        val hashSet2 = HashSet<Any?>()
        val hashSet3 = HashSet<Any?>()
        val hashSet4 = HashSet<Any?>()
        val hashSet5 = HashSet<Any?>()
        val set = args.dependencies
        val set2 = args.publishedEvents
        // Sorting rule: a direct set goes to Set requests (`tertiary`), other direct ones go to
        // direct gets (`primary`), deferred ones are collected apart, other sets go to
        // Provider<Set> (`quaternary`) and the rest to Provider (`secondary`).
        for (dependency in set) {
            if (dependency.isDirectInjection) {
                if (dependency.isSet) {
                    hashSet4.add(dependency.getInterface())
                } else {
                    hashSet.add(dependency.getInterface())
                }
            } else if (dependency.isDeferredProvider) {
                hashSet3.add(dependency.getInterface())
            } else if (dependency.isSet) {
                hashSet5.add(dependency.getInterface())
            } else {
                hashSet2.add(dependency.getInterface())
            }
        }
        // Any published event also makes the Publisher directly requestable, which `get` then
        // answers specially.
        if (!set2.isEmpty()) {
            hashSet.add(Qualified.unqualified(Publisher::class.java))
        }
        // The sets are unmodifiable, so the lookup rules fixed here cannot change after
        // construction.
        primary = Collections.unmodifiableSet(hashSet)
        secondary = Collections.unmodifiableSet(hashSet2)
        Collections.unmodifiableSet(hashSet3)
        tertiary = Collections.unmodifiableSet(hashSet4)
        quaternary = Collections.unmodifiableSet(hashSet5)
        // Example: with published events {A}, Publisher lands in `primary`, and get(Publisher)
        // wraps the parent's Publisher, so publishing an A goes through and publishing a B throws.
        publishedEvents = Collections.unmodifiableSet(set2)
        delegate = parent
    }

    /**
     * VPN-watching role; `tertiary` and `quaternary` start null, and unregisterCallbacks reads
     * them as a network callback and a Runnable and skips whichever is null.
     */
    constructor(context: Context, handler: Handler) {
        kind = 5
        primary = handler
        secondary = context.getSystemService(ConnectivityManager::class.java)
        // Dropping NOT_VPN matters because a default request carries that capability, which would
        // rule out the VPN networks being asked for.
        delegate = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_VPN).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build()
    }

    /**
     * Updater role bound to an Activity: builds the channel to Dart, starts collecting UpdateState
     * events, and launches a confirmation intent left pending.
     */
    constructor(activity: Activity, messenger: Messenger) {
        kind = 8
        primary = activity
        secondary = activity.applicationContext
        tertiary = UpdateFlutterApi(messenger)
        // SupervisorJob keeps one failed child from cancelling the whole scope; Main.immediate
        // skips a redispatch when the caller is already on the main thread.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        quaternary = scope
        scope.launch { UpdateState.events.collect(ConnectionStateHandler(3, this@DependencyContainer)) }
        // Read and cleared before launching, so a pending intent is launched at most once, even if
        // another container is built later.
        val pendingIntent = UpdateState.pendingConfirmation
        UpdateState.pendingConfirmation = null
        if (pendingIntent != null) {
            try {
                activity.startActivity(pendingIntent)
            } catch (e: ActivityNotFoundException) {
                // No activity can handle the intent, so Dart is told the update failed.
                updateState(UpdateStatus.FAILED)
            }
        }
    }

    /**
     * Generic form used by the biometric callbacks; `quaternary` is the callback that `onSuccess`
     * and `onError` report to.
     */
    constructor(delegate: Any?, primary: Any?, secondary: Any?, tertiary: Any?, callback: MigrationResult, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.quaternary = callback
        this.delegate = delegate
    }

    /**
     * Stores the five suppliers unresolved; get() resolves them on each call.
     */
    constructor(executor: Supplier<*>, backends: Supplier<*>, scheduler: Supplier<*>, store: Supplier<*>, guard: Supplier<*>) {
        kind = 0
        primary = executor
        secondary = backends
        delegate = scheduler
        tertiary = store
        quaternary = guard
    }

    /**
     * Operations are kept in `primary` under the key in `secondary`, joined by the separator in
     * `tertiary`; fromPreferences builds through here and also loads the saved queue.
     */
    constructor(preferences: SharedPreferences, executor: ScheduledThreadPoolExecutor) {
        kind = 7
        quaternary = ArrayDeque<String>()
        primary = preferences
        secondary = "topic_operation_queue"
        tertiary = ","
        delegate = executor
    }

    /**
     * Only valid for the kind 0 container; each provider is read once per call, and the event
     * store and its guard come from `tertiary` and `quaternary`.
     */
    override fun get(): Any {
        val executor = (primary as Supplier<*>).get() as Executor
        val backendRegistry = (secondary as Supplier<*>).get() as BackendRegistry
        val workScheduler = (delegate as Supplier<*>).get() as WorkScheduler
        val eventStore = (tertiary as Supplier<*>).get() as EventStore
        val guard = (quaternary as Supplier<*>).get() as SynchronizationGuard

        // A new DefaultScheduler is built on every call, so a caller that wants one shared
        // instance must keep it.
        return DefaultScheduler(executor, backendRegistry, workScheduler, eventStore, guard)
    }

    /**
     * Every lookup below forwards to `delegate` only when the key was declared for that access
     * style; otherwise it throws DependencyException.
     */
    override fun get(c: Class<*>): Any? {
        // Keys are compared as unqualified Qualified values, so a class lookup matches only a
        // dependency declared without a qualifier.
        if ((primary as Set<*>).contains(Qualified.unqualified(c))) {
            val o: Any? = (delegate as ComponentContainer).get(c)
            if (c != Publisher::class.java) {
                return o
            }
            // A requested Publisher is handed out restricted to the published events: those go on
            // to the delegate's Publisher, any other event is refused.
            val publisher = o as Publisher
            return Publisher { event ->
                if (!publishedEvents.contains(event.javaClass)) {
                    throw DependencyException("Attempting to publish an undeclared event $event.")
                }
                publisher.publish(event)
            }
        }
        throw DependencyException("Attempting to request an undeclared dependency $c.")
    }

    /**
     * Only non-direct, non-deferred set dependencies are in `quaternary`.
     */
    override fun setOfProvider(k: Qualified): Provider? {
        if ((quaternary as Set<*>).contains(k)) {
            return (delegate as ComponentContainer).setOfProvider(k)
        }
        throw DependencyException("Attempting to request an undeclared dependency Provider<Set<$k>>.")
    }

    /**
     * Only direct set dependencies are in `tertiary`.
     */
    override fun setOf(k: Qualified): Set<*>? {
        if ((tertiary as Set<*>).contains(k)) {
            return (delegate as ComponentContainer).setOf(k)
        }
        throw DependencyException("Attempting to request an undeclared dependency Set<$k>.")
    }

    /**
     * The class form goes through the unqualified key, so the same `secondary` check applies.
     */
    override fun getProvider(c: Class<*>): Provider? {
        return getProvider(Qualified.unqualified(c))
    }

    /**
     * Only non-direct, non-deferred, non-set dependencies are in `secondary`, so a deferred
     * dependency asked for here throws.
     */
    override fun getProvider(k: Qualified): Provider? {
        if ((secondary as Set<*>).contains(k)) {
            return (delegate as ComponentContainer).getProvider(k)
        }
        throw DependencyException("Attempting to request an undeclared dependency Provider<$k>.")
    }

    /**
     * Same `primary` check as get(Class), but the result is returned as the parent gives it.
     */
    override fun get(k: Qualified): Any? {
        if ((primary as Set<*>).contains(k)) {
            return (delegate as ComponentContainer).get(k)
        }
        throw DependencyException("Attempting to request an undeclared dependency $k.")
    }

    /**
     * Scans every network the ConnectivityManager knows, not just the active one, and returns at
     * the first VPN found; a network whose capabilities come back null is skipped.
     */
    fun isVpnActive(): Boolean {
        val connectivityManager = secondary as ConnectivityManager
        val allNetworks = connectivityManager.allNetworks
        for (network in allNetworks) {
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 30) {
                // From API 30 on, a VPN owned by this app itself does not count
                if (capabilities != null && sdk >= 30 &&
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                    capabilities.ownerUid != Process.myUid()
                ) {
                    return true
                }
            } else if (capabilities != null &&
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            ) {
                return true
            }
        }
        // Also reached when there are no networks at all.
        return false
    }

    /**
     * Both slots are nulled at the end, so a second call finds nothing to remove.
     */
    fun unregisterCallbacks() {
        val callback = tertiary as VpnNetworkCallback?
        if (callback != null) {
            // Unregistering a callback that is not registered throws, so any failure here is
            // swallowed.
            try {
                (secondary as ConnectivityManager).unregisterNetworkCallback(callback)
            } catch (_: Throwable) {
            }
        }
        val runnable = quaternary as Runnable?
        if (runnable != null) {
            (primary as Handler).removeCallbacks(runnable)
        }
        tertiary = null
        quaternary = null
    }

    /**
     * `result` is ignored; every input comes from the slots set at construction, with `primary` as
     * the cipher and `quaternary` as the callback.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            1 -> {
                val callback = quaternary as MigrationResult
                val storage = delegate as SecureStorage
                try {
                    Log.d("FlutterSecureStorage", "Step 5/6: Initializing current biometric cipher...")
                    // The cipher in `primary` goes through the storage's factory, and the cipher
                    // that comes back does the encryption and is kept afterwards.
                    val initializedCipher = storage.cipherFactory.create(storage.context, primary as Cipher)
                    Log.d(
                        "FlutterSecureStorage",
                        "Step 6/6: Encrypting all data with current biometric cipher..."
                    )
                    // The map in `secondary` is re-encrypted into the preferences in `tertiary`.
                    storage.encryptAll(secondary as HashMap<*, *>, tertiary as SharedPreferences, initializedCipher)
                    // Set only after encryptAll returns, so a throw leaves the previous cipher in
                    // place.
                    storage.storageCipher = initializedCipher
                    Log.i(
                        "FlutterSecureStorage",
                        "Non-biometric\u2192Biometric migration completed! Data now requires biometric authentication."
                    )
                    callback.success(null)
                } catch (e: Exception) {
                    Log.e(
                        "FlutterSecureStorage",
                        "Failed to complete migration after authentication",
                        e
                    )
                    // Any exception from the factory or from encryptAll goes to the callback
                    // instead of escaping the prompt callback.
                    callback.error(e)
                }
            }

            // Same steps as kind 1, but the storage is reached through the migration object, after
            // the second authentication.
            2 -> {
                val callback = quaternary as MigrationResult
                val migration = delegate as StorageMigration
                try {
                    Log.d("FlutterSecureStorage", "Step 6/7: Initializing current biometric cipher...")
                    val storage = migration.storage
                    val initializedCipher = storage.cipherFactory.create(storage.context, primary as Cipher)
                    Log.d(
                        "FlutterSecureStorage",
                        "Step 7/7: Encrypting all data with current biometric cipher..."
                    )
                    storage.encryptAll(secondary as HashMap<*, *>, tertiary as SharedPreferences, initializedCipher)
                    storage.storageCipher = initializedCipher
                    Log.i(
                        "FlutterSecureStorage",
                        "Biometric\u2192Biometric migration completed! Data now uses new biometric cipher."
                    )
                    callback.success(null)
                } catch (e: Exception) {
                    Log.e(
                        "FlutterSecureStorage",
                        "Failed to complete migration after second authentication",
                        e
                    )
                    callback.error(e)
                }
            }

            else -> {
                // Relocation: encrypts the saved app key with the cipher in `secondary` and stores
                // it in the preferences file named by the options.
                val callback = quaternary as MigrationResult
                try {
                    val context = (delegate as SecureStorage).context
                    val alias = primary as CipherOptions
                    val cipher = secondary as Cipher
                    val deletedBiometricAppKey = tertiary as ByteArray
                    val preferences = context.getSharedPreferences(alias.preferencesName(), Context.MODE_PRIVATE)
                    // A failure in doFinal lands in the catch below and reaches the callback as an
                    // error.
                    val encryptedKey = cipher.doFinal(deletedBiometricAppKey)
                    // The default Base64 encoding may insert line breaks; readers must decode with
                    // the same flags.
                    preferences.edit().putString(
                        "BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                        Base64.encodeToString(encryptedKey, Base64.DEFAULT)
                    ).apply()
                    Log.i(
                        "FlutterSecureStorage",
                        "Biometric app key relocated for the new storage namespace."
                    )
                    // apply() writes in the background, so success can be reported before the
                    // value has reached disk.
                    callback.success(null)
                } catch (e: Exception) {
                    Log.e(
                        "FlutterSecureStorage",
                        "Failed to store relocated biometric app key",
                        e
                    )
                    callback.error(e)
                }
            }
        }
    }

    /**
     * Each branch logs and reports to the same MigrationResult; kinds 1 and 2 wrap the cause in a
     * cancellation message, the rest pass it on unchanged.
     */
    override fun onError(e: Exception) {
        when (kind) {
            1 -> {
                Log.e("FlutterSecureStorage", "Biometric authentication failed for migration", e)
                (quaternary as MigrationResult).error(
                    Exception(
                        "Migration cancelled: Biometric authentication failed",
                        e
                    )
                )
            }

            2 -> {
                Log.e("FlutterSecureStorage", "Second biometric authentication failed for migration", e)
                (quaternary as MigrationResult).error(
                    Exception(
                        "Migration cancelled: Second biometric authentication failed",
                        e
                    )
                )
            }

            else -> {
                Log.e(
                    "FlutterSecureStorage",
                    "Authentication failed while relocating biometric app key (new location)",
                    e
                )
                (quaternary as MigrationResult).error(e)
            }
        }
    }

    /**
     * Launched on the kind 8 scope and not awaited, so this returns before the event is sent.
     */
    fun postState(event: UpdateEvent) {
        (quaternary as CoroutineScope).launch {
            try {
                (tertiary as UpdateFlutterApi).send(event)
            } catch (e: ServiceException) {
                // Dart is not listening: the step is dropped, as UpdateState drops what nobody collects.
            }
        }
    }

    /**
     * Both byte counts are zero because a plain status carries no progress.
     */
    fun updateState(status: UpdateStatus) = postState(
        UpdateEvent(status, 0L, 0L)
    )

    /**
     * In order: check the release off the main thread, make sure this app may install packages,
     * download and verify the file, then hand it to the installer; each failure sends one status
     * and stops.
     */
    override suspend fun downloadAndInstall(
        apkPath: String,
        expectedHash: String
    ) {
        val container = this
        val context = container.secondary as Context
        // The HEAD request runs on Dispatchers.IO, since network calls on the main thread are not
        // allowed.
        val release = withContext(Dispatchers.IO) { checkRelease(apkPath, expectedHash) }
        if (release == null) {
            container.updateState(UpdateStatus.INVALID)
            return
        }
        // Without the install permission, the settings screen for this package is opened and the
        // flow stops; Dart has to call again once the user has granted it.
        if (!context.packageManager.canRequestPackageInstalls()) {
            val intent = Intent(
                "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                Uri.parse("package:" + context.packageName)
            )
            try {
                (container.primary as Activity).startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
            // Sent even when the settings screen could not be opened.
            container.updateState(UpdateStatus.NEEDS_PERMISSION)
            return
        }
        // The size from the server's HEAD reply is the expected total for progress.
        val totalBytes = release.release.size
        val progress = Millis()
        val apk: File
        try {
            @Suppress("UNCHECKED_CAST")
            val download = FileFetchCoroutine(container, release, progress, totalBytes, null, 1) as suspend CoroutineScope.() -> Any?
            apk = withContext(Dispatchers.IO, download) as File
        } catch (e: IntegrityException) {
            Log.w("BobUpdate", "update file refused: " + e.message)
            container.updateState(UpdateStatus.INVALID)
            return
        } catch (e: IOException) {
            Log.w("BobUpdate", "update download stopped: " + e.message)
            container.updateState(UpdateStatus.DOWNLOAD_FAILED)
            return
        }
        // Sent before installing, because the installer's result arrives later through the
        // broadcast, not here.
        container.updateState(UpdateStatus.INSTALLING)
        try {
            withContext(Dispatchers.IO) { install(apk) }
        } catch (e: IOException) {
            // Only IOException is caught; other exceptions propagate to the caller.
            Log.w("BobUpdate", "update not handed to the installer", e)
            container.updateState(UpdateStatus.FAILED)
        }
    }

    /**
     * The release Dart names must be a plain .apk file name with a lowercase hex SHA-256; its size
     * is what the update server, asked where the download goes, says. Anything else gives null.
     */
    private fun checkRelease(apkPath: String, expectedHash: String): AvailableUpdate? {
        // Example: "app-1.2.apk" with a 64-character lowercase hex hash passes; "../x.apk" fails
        // because "/" is not allowed, and an uppercase hash fails too.
        if (!apkPath.matches(Regex("[A-Za-z0-9._-]+\\.apk")) || !expectedHash.matches(Regex("[0-9a-f]{64}"))) {
            return null
        }
        // The file name is appended to a fixed base, and the pattern above keeps it from leaving
        // that path.
        val connection = URL("https://updates.example/dl/$apkPath").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "HEAD"
            connection.connectTimeout = 20000
            connection.readTimeout = 20000
            // Redirects are not followed, so a 3xx reply fails the HTTP_OK check below.
            connection.instanceFollowRedirects = false
            // Returns -1 when the server sends no Content-Length, and the size check turns that
            // into null.
            val size = connection.contentLengthLong
            if (connection.responseCode != HttpURLConnection.HTTP_OK || size <= 0) {
                return null
            }
            // The first entry of SUPPORTED_ABIS is the device's preferred ABI.
            return AvailableUpdate(FileInfo(size, Build.SUPPORTED_ABIS[0], apkPath, expectedHash))
        } finally {
            // Runs on every path, including the early return and any exception.
            connection.disconnect()
        }
    }

    /** Hands the APK to the package installer; the session's outcome reaches UpdateReceiver. */
    private fun install(apk: File) {
        val context = secondary as Context
        val installer = context.packageManager.packageInstaller
        // MODE_FULL_INSTALL replaces the whole package rather than adding splits to it.
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // Declaring the size lets the installer check free space before the write.
        params.setSize(apk.length())
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            FileInputStream(apk).use { input ->
                session.openWrite("update.apk", 0, apk.length()).use { output ->
                    input.copyTo(output)
                    // fsync before commit, so the written bytes are on disk when the installer
                    // reads them.
                    session.fsync(output)
                }
            }
            // Mutable, so the installer can add its status extras to the broadcast.
            val result = PendingIntent.getBroadcast(
                context, sessionId, Intent(context, UpdateReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            // commit returns at once and the outcome comes later as a broadcast; using sessionId
            // as the request code gives each session its own PendingIntent.
            session.commit(result.intentSender)
        }
    }

    companion object {
        @JvmStatic
        fun fromPreferences(
            preferences: SharedPreferences,
            scheduledExecutor: ScheduledThreadPoolExecutor
        ): DependencyContainer {
            // Builds the kind 7 queue and fills it from the saved string while holding the deque's
            // lock.
            val queueOperation = DependencyContainer(
                preferences,
                scheduledExecutor
            )
            val queue = queueOperation.quaternary as ArrayDeque<String>
            synchronized(queue) {
                queue.clear()
                val stringOperations =
                    (queueOperation.primary as SharedPreferences).getString(
                        queueOperation.secondary as String,
                        ""
                    )
                val separator = queueOperation.tertiary as String
                // Returns with an empty queue when nothing is saved or the saved string has no
                // separator.
                if (TextUtils.isEmpty(stringOperations) || !stringOperations!!.contains(separator)) {
                    return queueOperation
                }
                // The separator is used as a regex; "," has no special meaning there. Example:
                // "a,,b," splits into a, "", b, "", and only a and b are queued.
                val stringOperationsArr = stringOperations.split(separator.toRegex())
                if (stringOperationsArr.isEmpty()) {
                    Log.e(
                        "FirebaseMessaging",
                        "Corrupted queue. Please check the queue contents and item separator provided"
                    )
                }
                for (operation in stringOperationsArr) {
                    if (!TextUtils.isEmpty(operation)) {
                        queue.add(operation)
                    }
                }
            }
            return queueOperation
        }

        /**
         * Never returns null: a task with no exception gets a generic ExecutionException.
         */
        @JvmStatic
        fun getTaskException(task: Task<*>): Exception {
            val exception = task.exception
            if (exception != null) {
                return exception
            }
            return ExecutionException(RuntimeException("Unexpected Error"))
        }
    }
}
