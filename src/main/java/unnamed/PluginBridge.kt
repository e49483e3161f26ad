/*
 * Holds many unrelated Android helpers in one class. The `kind` value and the constructor that
 * built the object decide which members apply, and two untyped slots, `primary` and `secondary`,
 * carry the state for that role. Each method casts these slots to the types its matching
 * constructor stored, so calling a method on a bridge of another kind fails with a
 * ClassCastException. The roles cover Block Store identity storage behind a Play services check
 * and a timeout, RSA-OAEP key wrapping in the Android keystore, key-event and channel message
 * dispatch, flow operators, Firebase messaging intent delivery, transport backend lookup, and file
 * locks. The companion object keeps the state shared across instances.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.BaseBundle
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import android.util.LongSparseArray
import android.view.KeyEvent
import androidx.core.provider.FontsContractCompat
import app.beldazo.android.MainActivity
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.auth.blockstore.Blockstore
import com.google.android.gms.auth.blockstore.BlockstoreClient
import com.google.android.gms.auth.blockstore.DeleteBytesRequest
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest
import com.google.android.gms.auth.blockstore.RetrieveBytesResponse
import com.google.android.gms.auth.blockstore.StoreBytesData
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.ServiceStarter
import com.google.firebase.messaging.WakeLockHolder
import com.google.firebase.messaging.WithinAppServiceConnection
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.nio.file.StandardOpenOption
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.spec.MGF1ParameterSpec
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.PriorityQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.security.auth.x500.X500Principal
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.runningReduce
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONException
import org.json.JSONObject

/**
 * The primary constructor takes `secondaryValue` before `primaryValue`, so `PluginBridge(5, this,
 * reply)` stores `this` in `secondary` and `reply` in `primary`.
 */
class PluginBridge(
    @JvmField val kind: Int,
    secondaryValue: Any?,
    primaryValue: Any?,
) : OnSuccessListener<Any?>, KeyCipher, Flow<Any?>, OnFailureListener, KeyResponder,
    MessageReply, CallHandler, BinaryHandler {
    /**
     * The first slot of state. Its type depends on `kind`, for example a Context, a File, a
     * ResultChannel or a list of strings.
     */
    @JvmField
    var primary: Any? = primaryValue

    /**
     * The second slot of state. It holds, for example, a key alias, an executor, a lazy client or
     * a backend map, as the constructor for each kind decides.
     */
    @JvmField
    var secondary: Any? = secondaryValue

    /**
     * Kinds 7, 17 and 22 get their own setup. Any other kind gets the context plus an executor
     * that runs each task at once on the calling thread.
     */
    constructor(context: Context, i: Int) : this(i, null, null) {
        when (i) {
            7 -> {
                primary = context
                // The Block Store client is built on the first `blockstore()` call, not here.
                // Kotlin's default `lazy` is synchronized, so concurrent first calls share one
                // client.
                val action = { Blockstore.getClient(context) }
                secondary = lazy(action)
            }
            17 -> {
                // The migrator gets two property files, one under `filesDir` and one under
                // `noBackupFilesDir`, which Android's automatic backup skips. It also gets its own
                // kind-7 bridge for Block Store access.
                primary = IdentityMigrator(
                    PropertiesFile(File(context.filesDir, "identity/travelling.properties")),
                    PropertiesFile(File(context.noBackupFilesDir, "identity/copy.properties")),
                    PluginBridge(context, 7),
                    StoreCallback(7)
                )
                secondary = PropertiesFile(File(context.noBackupFilesDir, "identity/local.properties"))
            }
            // Leaving `secondary` null makes `getBackendFactory` read the manifest meta-data on
            // its first call.
            22 -> {
                secondary = null
                primary = context
            }
            else -> {
                primary = context
                secondary = Executor { it.run() }
            }
        }
    }

    /**
     * `z` is not used. `o2` becomes `primary` and `o3` becomes `secondary`. `tryAcquireLock`
     * passes the channel and the lock in that order, which is the layout `releaseLock` casts to.
     */
    constructor(o2: Any?, o3: Any?, i: Int, z: Boolean) : this(i, o3, o2)

    /**
     * `value` becomes `secondary`, and its class's simple name heads the `toString` output. The
     * empty list collects the pairs built by `appendPair`.
     */
    constructor(value: Any?) : this(29, value, ArrayList<String>())

    /**
     * The codec is not stored. Only the name (in `secondary`) and the target (in `primary`) are
     * kept.
     */
    constructor(name: String, target: Messenger, codec: DefaultCallCodec) : this(2, name, target)

    /**
     * The channel's listener wraps this bridge, so results sent to the channel can reach this
     * object's kind-27 state.
     */
    constructor(source: Any?, channel: ResultChannel) : this(27, channel, source) {
        channel.listener = ValueHolder(15, this)
    }

    constructor(activity: MainActivity) : this(4, null, null) {
        primary = activity.applicationContext
        secondary = activity.packageManager
    }

    /**
     * The prefs file named with the suffix is consulted first. The unsuffixed shared file is the
     * fallback, as `getStoredString` shows.
     */
    constructor(context: Context, s: String) : this(28, null, null) {
        primary = context.getSharedPreferences("FlutterSecureStorageConfiguration:$s", Context.MODE_PRIVATE)
        secondary = context.getSharedPreferences("FlutterSecureStorageConfiguration", Context.MODE_PRIVATE)
    }

    /**
     * `primary` is the guarded file, used by `withFileLock` and `readConfigJson`. `secondary` is
     * the clock that `isRecent` calls.
     */
    constructor(f: File) : this(1, null, null) {
        // The clock gives epoch seconds, the unit of the entries' "at".
        val clock = { System.currentTimeMillis() / 1000.0 }
        primary = f
        secondary = clock
    }

    /**
     * `handleEvent` uses the combiner in `secondary` to join characters and sends messages through
     * the channel in `primary`.
     */
    constructor(channel: KeyEventChannel) : this(18, CharacterCombiner(), channel)

    /**
     * `onMethodCall` returns the map in `primary`, which starts empty, until the holder in
     * `secondary` has a responder group.
     */
    constructor(holder: ValueHolder) : this(20, holder, HashMap<Any?, Any?>())

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
    )
    /**
     * Sets up kind 19. `secondary` must hold the alias before `buildKeySpec` runs, because that
     * method reads it from there. For package "com.example.app" the alias is
     * "com.example.app.FlutterSecureStoragePluginKeyOAEP" followed by `options.aliasSuffix()`.
     */
    constructor(context: Context, options: CipherOptions) : this(19, null, null) {
        primary = context
        val alias = context.packageName + ".FlutterSecureStoragePluginKeyOAEP" + options.aliasSuffix()
        secondary = alias
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // The AndroidKeyStore must be loaded, with a null parameter, before entries can be read.
        keyStore.load(null)
        val key = keyStore.getKey(alias, null)
        val certificate = keyStore.getCertificate(alias)
        // If there's no key or certificate under the alias, create a new key pair
        if (key == null || certificate == null) {
            // The current default locale is saved so the `finally` block can restore it, even when
            // key generation throws.
            val locale = Locale.getDefault()
            try {
                setAppLocale(Locale.ENGLISH)
                val startDate = Calendar.getInstance()
                val endDate = Calendar.getInstance()
                // The certificate is valid from now until 25 years from now.
                endDate.add(Calendar.YEAR, 25)
                val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                generator.initialize(buildKeySpec(startDate, endDate))
                // The returned pair is discarded, because the keystore keeps it under the alias
                // and `wrap` and `unwrap` read it back from there.
                generator.generateKeyPair()
            } finally {
                setAppLocale(locale)
            }
        }
    }

    /**
     * Kind 8 gets a lock and an insertion-ordered map, and kind 26 gets a sparse array and a
     * priority queue. Any other kind leaves both slots null.
     */
    constructor(i: Int) : this(i, null, null) {
        when (i) {
            8 -> {
                primary = ReentrantLock()
                secondary = LinkedHashMap<Any?, Any?>()
            }
            26 -> {
                primary = LongSparseArray<Any?>()
                secondary = PriorityQueue<Any>()
            }
            else -> {}
        }
    }

    /**
     * `secondary` stays null. Every call on "flutter/localization" is answered with
     * notImplemented.
     */
    constructor(messenger: Messenger) : this(21, null, null) {
        // No localization plugin is attached to answer "Localization.getStringResource".
        val handler = CallHandler { _, result -> result.notImplemented() }
        val channel = CallChannel(messenger, "flutter/localization", DefaultCallCodec.INSTANCE)
        primary = channel
        channel.setHandler(handler)
    }

    /**
     * Releases a lock made by `tryAcquireLock`. The lock is released before its channel is closed.
     * An IOException is only logged, so the caller carries on as though the lock were gone.
     */
    fun releaseLock() {
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }

    /**
     * Saves the map only if Block Store answers the end-to-end encryption query. A null answer
     * means Play services or the API is unavailable, and nothing is stored. The answer becomes
     * `shouldBackupToCloud`, so the bytes go to cloud backup only when that encryption is
     * available. For example, {"id":"x"} is stored as its UTF-8 JSON bytes. A timeout surfaces as
     * an IOException from `runWithTimeout`.
     */
    suspend fun saveIdentity(map: Map<*, *>) {
        val available = runWithTimeout { blockstore().isEndToEndEncryptionAvailable } as Boolean?
        if (available != null) {
            require("app.beldazo.android.identity".isNotEmpty()) { "key cannot be null or empty" }
            val json = JSONObject(map).toString()
            val bytes = json.toByteArray(Charsets.UTF_8)
            val request = StoreBytesData.Builder().setBytes(bytes).setShouldBackupToCloud(available)
                .setKey("app.beldazo.android.identity").build()
            runWithTimeout { blockstore().storeBytes(request) }
        }
    }

    /**
     * Changes both the JVM default locale and the locale in the configuration of the context held
     * in `primary`.
     */
    fun setAppLocale(locale: Locale) {
        Locale.setDefault(locale)
        val context = primary as Context
        val config = context.resources.configuration
        config.setLocale(locale)
        context.createConfigurationContext(config)
    }

    /**
     * For kind 15, a decode failure is retried once if `shouldRetry("readAll", …)` allows it. A
     * second failure, or a refused retry, goes to the channel's `onFailure`. For other kinds, a
     * success starts `readAll` on the handle's store, with `primary` as its failure listener.
     */
    override fun onSuccess(o: Any?) {
        when (kind) {
            15 -> {
                val store = secondary as RecordStore
                val channel = primary as ResultChannel
                try {
                    channel.onSuccess(store.decode(o))
                } catch (e: Exception) {
                    if (store.shouldRetry("readAll", null, e)) {
                        try {
                            channel.onSuccess(store.decode(o))
                        } catch (e1: Exception) {
                            channel.onFailure(e1)
                        }
                    } else {
                        channel.onFailure(e)
                    }
                }
            }
            else -> {
                val store = (secondary as StoreHandle).store as RecordStore
                val listener = primary as OnFailureListener
                store.readAll(listener, true)
            }
        }
    }

    /**
     * Wraps a key, usually an AES key, with the public key from the alias's certificate. It uses
     * RSA-OAEP with SHA-256 as the main digest and SHA-1 for MGF1. `unwrap` must use the same OAEP
     * parameters, or the wrapped bytes cannot be recovered.
     */
    @Throws(Exception::class)
    override fun wrap(key: Key): ByteArray {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias = secondary as String
        val certificate = keyStore.getCertificate(alias)
            ?: throw Exception("No certificate found under alias: $alias")
        val publicKey = certificate.publicKey ?: throw Exception("No key found under alias: $alias")
        val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "AndroidKeyStoreBCWorkaround")
        cipher.init(
            Cipher.WRAP_MODE,
            publicKey,
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
        )
        return cipher.wrap(key)
    }

    /**
     * This key cipher never supplies a Cipher, so callers always get null.
     */
    override fun getCipher(context: Context): Cipher? = null

    /**
     * Only ACTION_DOWN and ACTION_UP are forwarded, and any other action is reported as unhandled
     * at once. Pressing Shift+A gives codePoint 65 but plainCodePoint 97, because
     * `getUnicodeChar(0)` ignores the meta state. The combiner sees both down and up events.
     */
    override fun handleEvent(event: KeyEvent, callback: KeyHandledCallback) {
        val action = event.action
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            callback.onHandled(false)
            return
        }
        val character = (secondary as CharacterCombiner).combine(event.unicodeChar)
        val isKeyUp = action != KeyEvent.ACTION_DOWN
        val channel = primary as KeyEventChannel
        val messageChannel = channel.channel
        val message = HashMap<String, Any?>()
        message["type"] = if (isKeyUp) "keyup" else "keydown"
        message["keymap"] = "android"
        message["flags"] = event.flags
        message["plainCodePoint"] = event.getUnicodeChar(0)
        message["codePoint"] = event.unicodeChar
        message["keyCode"] = event.keyCode
        message["scanCode"] = event.scanCode
        message["metaState"] = event.metaState
        message["character"] = character.toString()
        message["source"] = event.source
        message["deviceId"] = event.deviceId
        message["repeatCount"] = event.repeatCount
        // The framework answers {"handled": bool}; an answer without it counts as not handled.
        messageChannel.send(message) { reply -> callback.onHandled((reply as? JSONObject)?.optBoolean("handled") == true) }
    }

    /**
     * Uses the private key, which stays inside the keystore, to recover an AES secret key from
     * bytes made by `wrap`. It throws if the alias has no entry or the entry is not a private key.
     */
    @Throws(Exception::class)
    override fun unwrap(bytes: ByteArray): Key {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias = secondary as String
        val key = keyStore.getKey(alias, null) ?: throw Exception("No key found under alias: $alias")
        if (key !is PrivateKey) {
            throw Exception("Not an instance of a PrivateKey")
        }
        val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "AndroidKeyStoreBCWorkaround")
        cipher.init(
            Cipher.UNWRAP_MODE,
            key,
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
        )
        return cipher.unwrap(bytes, "AES", Cipher.SECRET_KEY)
    }

    /**
     * Once the entry is deleted, keys wrapped with the old pair can no longer be unwrapped. The
     * next kind-19 construction generates a fresh pair.
     */
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    override fun deleteKey() {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        keyStore.deleteEntry(secondary as String)
    }

    /**
     * While the holder has no responder group, the call gets the map in `primary`, which starts
     * empty. Otherwise only "getKeyboardState", read from the call's `primary` slot, is served. A
     * read-only view of the first responder's pressed keys is saved in `primary`, so later calls
     * without a group still return that last snapshot.
     */
    override fun onMethodCall(call: PluginBridge, result: CallResult) {
        val group = (secondary as ValueHolder).value as ResponderGroup?
        if (group == null) {
            result.success(primary as Map<*, *>?)
            return
        }
        if ((call.primary as String) != "getKeyboardState") {
            result.notImplemented()
            return
        }
        try {
            primary = Collections.unmodifiableMap((group.responders[0] as KeyStateResponder).pressedKeys)
        } catch (e: IllegalStateException) {
            result.error("error", e.message, null)
            return
        }
        result.success(primary as Map<*, *>?)
    }

    /**
     * Adds "name=value" to the list. A null value gives "name=null". The builder is sized exactly,
     * for example 3 chars for "a=1".
     */
    fun appendPair(value: Any?, name: String) {
        val valueText = value.toString()
        val pair = StringBuilder(name.length + 1 + valueText.length).append(name).append("=").append(valueText)
        @Suppress("UNCHECKED_CAST")
        (primary as ArrayList<String>).add(pair.toString())
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            11 -> {
                // Runs the completion action after the upstream finishes, with the failure if there was one
                val action = secondary as suspend FlowCollector<Any?>.(Throwable?) -> Unit
                (primary as Flow<Any?>).onCompletion(action).collect(collector)
            }
            12 -> {
                // Runs the start action before collecting the upstream
                (secondary as Flow<Any?>).onStart(primary as suspend FlowCollector<Any?>.() -> Unit).collect(collector)
            }
            13 -> {
                // Emits the running accumulation of the upstream values
                (primary as PluginBridge).runningReduce(secondary as suspend (Any?, Any?) -> Any?).collect(collector)
            }
            else -> {
                // Emits values while the predicate holds, then stops the upstream
                (primary as PluginBridge).takeWhile(secondary as suspend (Any?) -> Boolean).collect(collector)
            }
        }
    }

    /**
     * Returns null without calling `action` when Play services reports any status other than
     * success (0). A failed Task rethrows its exception, and an ApiException with status 17
     * becomes null. A timeout and a Task that succeeds with a null result both end in the
     * IOException below.
     */
    suspend fun runWithTimeout(action: () -> Any?): Any? {
        val availability = GoogleApiAvailability.getInstance()
        if (availability.isGooglePlayServicesAvailable(primary as Context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) != 0) {
            return null
        }
        try {
            // The block's answer is a Play services Task, awaited here.
            val result = withTimeoutOrNull(5000L) {
                val task = action() as Task<*>
                suspendCancellableCoroutine<Any?> { cont ->
                    task.addOnCompleteListener { done ->
                        if (done.isSuccessful) cont.resume(done.result)
                        else cont.resumeWithException(done.exception ?: CancellationException("Task was cancelled"))
                    }
                }
            }
            // A null here means either the 5000 ms timeout expired or the Task's own result was
            // null, and the code cannot tell which.
            if (result != null) {
                return result
            }
            throw IOException("Block Store gave no answer in 5000 ms")
        } catch (e: ApiException) {
            // 17: the Block Store API is unavailable on this device
            if (e.statusCode != 17) {
                throw e
            }
            return null
        }
    }

    /**
     * Kind 15 reports the failure on its ResultChannel. Every other kind passes it to the
     * OnFailureListener in `primary`.
     */
    override fun onFailure(e: Exception) {
        when (kind) {
            15 -> (primary as ResultChannel).onFailure(e)
            else -> (primary as OnFailureListener).onFailure(e)
        }
    }

    /**
     * Deletes the identity entry. The Task's result is ignored, and nothing happens when Play
     * services or the API is unavailable.
     */
    suspend fun clearIdentity() {
        runWithTimeout {
            blockstore().deleteBytes(DeleteBytesRequest.Builder().setKeys(listOf("app.beldazo.android.identity")).build())
        }
    }

    // Kind 7: the Block Store client, made on first use.
    private fun blockstore(): BlockstoreClient = (secondary as Lazy<*>).value as BlockstoreClient

    /**
     * Subtracts the entry's "at" from the clock's epoch seconds and compares the gap with
     * 2,592,000 seconds, which is 30 days of 86,400 seconds. An "at" one day back gives 86,400, so
     * the entry is recent, while 3,000,000 seconds back is not. A missing "at" counts as 0, so the
     * gap is the whole epoch time and the result is false.
     */
    @Suppress("UNCHECKED_CAST")
    fun isRecent(json: JSONObject): Boolean =
        ((secondary as () -> Any?)() as Number).toDouble() - json.optDouble("at", 0.0) < 2.592E06

    /**
     * Builds the name-to-class map once, from the TransportBackendDiscovery service's meta-data. A
     * failure caches an empty map, so later calls do not retry. For example, meta-data
     * "backend:com.example.Factory" = "cct, legacy" maps both "cct" and "legacy" to
     * com.example.Factory. A new factory is made through its no-arg constructor on every call, and
     * unknown names return null.
     */
    fun getBackendFactory(backendName: String): CctBackendFactory? {
        if (secondary == null) {
            val context = primary as Context
            val bundle: BaseBundle? = try {
                val pm = context.packageManager
                if (pm == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    null
                } else {
                    val sInfo =
                        pm.getServiceInfo(
                            ComponentName(
                                context,
                                TransportBackendDiscovery::class.java
                            ),
                            PackageManager.GET_META_DATA
                        )
                    if (sInfo == null) {
                        Log.w(
                            "BackendRegistry",
                            "TransportBackendDiscovery has no service info."
                        )
                        null
                    } else {
                        sInfo.metaData
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                null
            }
            secondary = if (bundle == null) {
                Log.w(
                    "BackendRegistry",
                    "Could not retrieve metadata, returning empty list of transport backends."
                )
                emptyMap<Any?, Any?>()
            } else {
                val map: MutableMap<String, String> = HashMap()
                for (key in bundle.keySet()) {
                    val value = bundle[key]
                    if (value is String && key.startsWith("backend:")) {
                        for (backend in value.split(",").toTypedArray()) {
                            // Trims every character at or below a space, as Java's String.trim
                            // does.
                            val trimmedBackend = backend.trim { it <= ' ' }
                            if (trimmedBackend.isNotEmpty()) {
                                // 8 is the length of "backend:"
                                map[trimmedBackend] = key.substring(8)
                            }
                        }
                    }
                }
                map
            }
        }
        @Suppress("UNCHECKED_CAST")
        (secondary as Map<String, String>)[backendName]?.let { className ->
            try {
                return Class.forName(className).asSubclass(
                    CctBackendFactory::class.java
                ).getDeclaredConstructor().newInstance()
            } catch (e: ClassNotFoundException) {
                Log.w("BackendRegistry", "Class $className is not found.", e)
                return null
            } catch (e: IllegalAccessException) {
                Log.w("BackendRegistry", "Could not instantiate $className.", e)
                return null
            } catch (e: InstantiationException) {
                Log.w("BackendRegistry", "Could not instantiate $className.", e)
                return null
            } catch (e: NoSuchMethodException) {
                Log.w("BackendRegistry", "Could not instantiate $className", e)
                return null
            } catch (e: InvocationTargetException) {
                Log.w("BackendRegistry", "Could not instantiate $className", e)
                return null
            }
        }
        return null
    }

    /**
     * For kind 6, the decoded message goes to the handler with a kind-5 bridge as its reply, so
     * `reply()` can encode through this channel's codec. A handler RuntimeException is logged and
     * answered with a null reply. For method channels, `decodeCall` runs outside the try, so
     * decode errors propagate. Handler errors are sent back as an encoded error carrying the
     * message and stack trace.
     */
    override fun onMessage(buffer: ByteBuffer?, reply: BinaryReply) {
        when (kind) {
            6 -> {
                val channel = secondary as Channel
                try {
                    (primary as MessageHandler).invoke(
                        channel.codec.decode(buffer),
                        PluginBridge(5, this, reply)
                    )
                } catch (exception: RuntimeException) {
                    Log.e("BasicMessageChannel#" + channel.name, "Failed to handle message", exception)
                    reply.reply(null)
                }
            }
            else -> {
                val channel = secondary as CallChannel
                val codec = channel.codec
                val call = codec.decodeCall(buffer)
                try {
                    (primary as CallHandler).onMethodCall(call, CallResult(1, this, reply))
                } catch (exception: RuntimeException) {
                    Log.e("MethodChannel#" + channel.name, "Failed to handle method call", exception)
                    reply.reply(codec.encodeError(exception.message, Log.getStackTraceString(exception)))
                }
            }
        }
    }

    /**
     * Returns the value from the suffixed prefs if present. Otherwise it falls back to the shared
     * prefs, and returns null if neither has the key.
     */
    fun getStoredString(key: String): String? {
        val primaryValue = (primary as SharedPreferences).getString(key, null)
        if (primaryValue != null) {
            return primaryValue
        }
        return (secondary as SharedPreferences).getString(key, null)
    }

    /**
     * Kind 5 encodes `o` with the codec of the channel held by the parent bridge in `secondary`,
     * then passes the bytes to the original sender's reply.
     */
    override fun reply(o: Any?) {
        (primary as BinaryReply).reply(((secondary as PluginBridge).secondary as Channel).codec.encode(o))
    }

    /**
     * Reads only the single identity key. The stored JSON must be flat with only string values,
     * because any other value, as in {"a":"1","b":2}, makes the whole result null. Malformed JSON,
     * missing bytes, or an unavailable service also give null. The LinkedHashMap keeps the key
     * order returned by `json.keys()`.
     */
    suspend fun loadIdentityMap(): Serializable? {
        val keys = listOf("app.beldazo.android.identity")
        val request = RetrieveBytesRequest.Builder().setKeys(keys).setRetrieveAll(false).build()
        val response = runWithTimeout { blockstore().retrieveBytes(request) } as RetrieveBytesResponse?
        if (response != null) {
            val entry = Collections.unmodifiableMap(response.blockstoreDataMap)["app.beldazo.android.identity"]
            if (entry != null) {
                val bytes = entry.bytes
                if (bytes != null) {
                    try {
                        val json = JSONObject(String(bytes, Charsets.UTF_8))
                        val map = LinkedHashMap<Any?, Any?>()
                        for (key in json.keys().asSequence()) {
                            val value = json.get(key) as? String ?: return null
                            map[key] = value
                        }
                        return map
                    } catch (e: JSONException) {
                    }
                }
            }
        }
        return null
    }

    /**
     * For kind 29, a Foo that received `appendPair(1, "a")` and `appendPair(2, "b")` prints
     * "Foo{a=1, b=2}". A null `secondary` throws here. Other kinds use Object's `toString`.
     */
    @Suppress("UNCHECKED_CAST")
    override fun toString(): String = when (kind) {
        29 -> {
            val builder = StringBuilder(100)
            builder.append(secondary!!.javaClass.simpleName)
            builder.append('{')
            val pairs = primary as ArrayList<String>
            val count = pairs.size
            for (index in 0 until count) {
                builder.append(pairs[index])
                if (index < count - 1) {
                    builder.append(", ")
                }
            }
            builder.append('}').toString()
        }
        else -> super.toString()
    }

    /**
     * Serializes work on the kind-1 file, first among threads through the shared monitor and then
     * across processes through an OS lock on a sibling "<name>.lock", for example
     * "state.json.lock". The monitor is needed because a second `lock()` on an overlapping region
     * within one JVM throws OverlappingFileLockException instead of waiting. `use` releases the
     * lock and closes the channel even if `block` throws, and the block's result is discarded.
     */
    fun withFileLock(block: () -> Any?) {
        synchronized(fileLockMonitor) {
            val file = primary as File
            // A file path with no parent directory stops here with an IllegalStateException.
            val parent = checkNotNull(file.parentFile) { "Required value was null." }
            parent.mkdirs()
            FileChannel.open(
                File(parent, file.name + ".lock").toPath(),
                StandardOpenOption.CREATE,
                StandardOpenOption.WRITE
            ).use { channel ->
                channel.lock().use {
                    block()
                }
            }
        }
    }

    /**
     * Reads the alias from `secondary`. The subject is "CN=<alias>" and the serial number is 1.
     * The ECB, OAEP and SHA-256 settings match those that `wrap` and `unwrap` pass to the cipher.
     */
    fun buildKeySpec(startDate: Calendar, endDate: Calendar): KeyGenParameterSpec {
        val alias = secondary as String
        return KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setCertificateSubject(X500Principal("CN=$alias"))
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
            .setCertificateSerialNumber(BigInteger.valueOf(1))
            .setCertificateNotBefore(startDate.time)
            .setCertificateNotAfter(endDate.time)
            .build()
    }

    /**
     * Status 0 delivers the typeface. Any other status is reported as a failure with that code.
     * Both go through the executor in `secondary`, which for the default context constructor runs
     * them inline.
     */
    fun dispatchTypeface(status: Int, typeface: Typeface?) {
        val executor = secondary as Executor
        val callback = primary as FontsContractCompat.FontRequestCallback
        if (status == 0) {
            executor.execute { callback.onTypefaceRetrieved(typeface) }
            return
        }
        executor.execute { callback.onTypefaceRequestFailed(status) }
    }

    /**
     * Replaces the base64 "gcm.rawData64" extra with decoded bytes under "rawData". Apps targeting
     * O or later bind directly unless the intent has FLAG_RECEIVER_FOREGROUND, and that direct
     * path always passes wakeful as false. Otherwise the service is started on the executor, with
     * a fallback to binding on 402. In that fallback, `isForeground` may be true, so the intent is
     * sent wakefully.
     */
    fun handleIntent(intent: Intent): Task<Int> {
        val rawData = intent.getStringExtra("gcm.rawData64")
        var isForeground = false
        if (rawData != null) {
            intent.putExtra("rawData", Base64.decode(rawData, Base64.DEFAULT))
            intent.removeExtra("gcm.rawData64")
        }
        val context = primary as Context
        val executor = secondary as Executor
        val targetsO = context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O
        if ((intent.flags and Intent.FLAG_RECEIVER_FOREGROUND) != 0) {
            isForeground = true
        }
        if (targetsO && !isForeground) {
            return bindAndSend(context, intent, isForeground)
        }
        return Tasks.call(executor) { ServiceStarter.getInstance().startMessagingService(context, intent) }
            .continueWithTask(executor) { started ->
                // 402: Android O refused to start the service from the background, so it is bound
                // instead, and the outcome reported as 403.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || started.result != 402) {
                    started
                } else {
                    bindAndSend(context, intent, isForeground).continueWith(Executor { it.run() }) { 403 }
                }
            }
    }

    /**
     * A missing file, a read error or a parse error all yield an empty JSONObject, so callers
     * never see those exceptions.
     */
    fun readConfigJson(): JSONObject {
        val configFile = primary as File
        return try {
            if (configFile.isFile) {
                JSONObject(configFile.readText())
            } else {
                JSONObject()
            }
        } catch (e: IOException) {
            JSONObject()
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    /**
     * Holds state shared by every instance in the process.
     */
    companion object {
        /**
         * Created once under `bindLock` and reused by every later `bindAndSend`.
         */
        @JvmField
        var serviceConnection: WithinAppServiceConnection? = null

        @JvmField
        var sharedBridge: PluginBridge? = null

        @JvmField
        var sharedRegistry: Any? = null

        /**
         * Guards the check and creation of `serviceConnection` so that two threads cannot each
         * make a connection.
         */
        @JvmField
        val bindLock = Any()

        /**
         * Every kind-1 bridge shares this monitor, so `withFileLock` serializes all of them in the
         * process, even for different files.
         */
        @JvmField
        val fileLockMonitor = Any()

        /**
         * Blocks until the cross-process lock on "generatefid.lock" is held, and returns a kind-10
         * bridge whose `releaseLock` must be called. IOException, Error and
         * OverlappingFileLockException are logged, any partly acquired lock and channel are
         * released quietly, and null is returned. Any other Throwable is rethrown.
         */
        @JvmStatic
        fun tryAcquireLock(context: Context): PluginBridge? {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            try {
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
                lock = channel.lock()
                return PluginBridge(channel, lock, 10, false)
            } catch (e: Throwable) {
                if (e !is IOException && e !is Error && e !is OverlappingFileLockException) {
                    throw e
                }
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
                if (lock != null) {
                    try {
                        lock.release()
                    } catch (e2: IOException) {
                    }
                }
                if (channel != null) {
                    try {
                        channel.close()
                    } catch (e2: IOException) {
                    }
                }
                return null
            }
        }

        /**
         * In the wakeful case, the Task returns -1 at once, without waiting for delivery. With
         * wake-lock permission, the lock is held for up to 60,000 ms and released when the send
         * completes. The wakeful-intent extra marks the intent so that a second pass does not
         * acquire the lock again. In the non-wakeful case, the Task waits for the send and then
         * yields -1.
         */
        @JvmStatic
        fun bindAndSend(context: Context, intent: Intent, wakeful: Boolean): Task<Int> {
            if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                Log.d("FirebaseMessaging", "Binding to service")
            }
            val connection: WithinAppServiceConnection
            synchronized(bindLock) {
                if (serviceConnection == null) {
                    serviceConnection = WithinAppServiceConnection(context)
                }
                connection = serviceConnection!!
            }
            if (wakeful) {
                if (ServiceStarter.getInstance().hasWakeLockPermission(context)) {
                    synchronized(WakeLockHolder.syncObject) {
                        WakeLockHolder.initWakeLock(context)
                        val alreadyWakeful = intent.getBooleanExtra(
                            "com.google.firebase.iid.WakeLockHolder.wakefulintent",
                            false
                        )
                        intent.putExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", true)
                        if (!alreadyWakeful) {
                            WakeLockHolder.wakeLock.acquire(60_000L)
                        }
                        connection.sendIntent(intent).addOnCompleteListener { WakeLockHolder.completeWakefulIntent(intent) }
                    }
                } else {
                    connection.sendIntent(intent)
                }
                return Tasks.forResult(-1)
            }
            return connection.sendIntent(intent).continueWith(Executor { it.run() }) { -1 }
        }
    }
}
