package unnamed

import android.Manifest
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import app.beldazo.android.MainActivity
import app.beldazo.android.R
import app.beldazo.android.tunnel.BobVpnService
import java.util.Locale
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject

class VpnManager(private val activity: MainActivity) : TunnelBackend {
    val context: Context = activity.applicationContext

    @JvmField val storageDirs = AppFiles(context.filesDir)
    /** The same shared store the service and the boot receiver read. */
    @JvmField val settings = PrefStore(storageDirs.storeDir)
    /** The network memory the service writes (networks/memory.json), under its file lock. */
    @JvmField val memoryStore = PluginBridge(storageDirs.memoryFile)

    /** Command channel to the VPN service and the tunnel state it reports. */
    val tunnelClient = VpnServiceConnector(context)

    val networkMonitor = NetworkMonitor(context, Handler(Looper.getMainLooper()), ::onNetworkChanged)

    private val connectivityChecker = DependencyContainer(context, Handler(Looper.getMainLooper()))

    /**
     * With SupervisorJob, one failing child leaves the lifecycle loop and the others running.
     * Main.immediate skips the extra dispatch when already on the main thread.
     */
    private val vpnScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** A single thread for configuration work, so writes never overlap. */
    val vpnDispatcher = Dispatchers.IO.limitedParallelism(1)
    @JvmField val probeScheduler = ProbeScheduler(activity, settings, vpnScope, vpnDispatcher)

    var networkType: NetworkKind? = null
        private set
    var vpnStatus: VpnStatus? = null
    /** Dart's receiver of the tunnel status; set when the engine registers the plugin. */
    var statusApi: TunnelStatusApi? = null

    /** The caller waiting for the answer of the system's VPN permission dialog. */
    @JvmField var pendingPermission: CancellableContinuation<Unit>? = null

    init {
        networkMonitor.registerCallbacks()
        // The network type is read once here, because the callback fires only on later changes.
        networkType = parseNetworkType(networkMonitor.currentKind())
        tunnelClient.bindVpnService()
        vpnScope.launch { vpnLifecycleLoop() }
    }

    private fun onNetworkChanged() {
        networkType = parseNetworkType(networkMonitor.currentKind())
    }

    private suspend fun vpnLifecycleLoop() {
        // collect never returns while the scope lives, so each state change becomes a route for
        // Dart.
        VpnCommandCoroutine(0, this).invoke()
    }

    /** Runs body [kind] of VpnSettingsCoroutine on the configuration thread. */
    @Suppress("UNCHECKED_CAST")
    suspend fun stepResult(kind: Int): Any? =
        withContext(vpnDispatcher, VpnSettingsCoroutine(this, null, kind) as suspend CoroutineScope.() -> Any?)

    /** Always-on and lockdown flags as the service reports them; null where it could not tell. */
    suspend fun queryAlwaysOnState(): Pair<Boolean?, Boolean?> {
        val d = tunnelClient.sendCommandAndAwaitReply(
            JSONObject().put("cmd", "diagnostics"), 5_000
        )
        // has() is checked first because optBoolean would turn a missing key into false, not null.
        return Pair(
            if (d == null || !d.has("alwaysOn")) null else d.optBoolean("alwaysOn"),
            if (d == null || !d.has("lockdown")) null else d.optBoolean("lockdown")
        )
    }

    /** Always-on and lockdown with the system settings that let the tunnel run in the background (as the diagnostics report lists them). */
    suspend fun checkAlwaysOn(): Options {
        val (alwaysOn, lockdown) = queryAlwaysOnState()
        return withContext(Dispatchers.IO) {
            Options(
                context.getSystemService(ConnectivityManager::class.java)!!.restrictBackgroundStatus.toLong(),
                context.getSystemService(PowerManager::class.java)!!.isIgnoringBatteryOptimizations(context.packageName),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context.getSystemService(ActivityManager::class.java)!!.isBackgroundRestricted,
                alwaysOn, lockdown,
            )
        }
    }

    // ===== VPN start =====

    /** Shows the system's VPN permission dialog when Android still needs it. */
    suspend fun prepareVpnPermission() {
        val intent = VpnService.prepare(activity)
        if (intent != null) {
            requestVpnPermission(intent)
        }
        // The consent is recorded whether or not the dialog was needed.
        stepResult(0)
    }

    suspend fun requestVpnPermission(intent: Intent) {
        // A dialog still open from an earlier attempt counts as refused.
        pendingPermission?.resumeWithException(ServiceException("PERMISSION_DENIED", "The VPN was not allowed", null))
        pendingPermission = null
        // The continuation is stored only after the dialog has started, so a failed start never
        // leaves one behind. Clearing it on cancellation keeps a cancelled caller from being
        // resumed later.
        suspendCancellableCoroutine<Unit> { cont ->
            try {
                @Suppress("DEPRECATION") activity.startActivityForResult(intent, VPN_PERMISSION_REQUEST_CODE)
                pendingPermission = cont
                cont.invokeOnCancellation { if (pendingPermission === cont) pendingPermission = null }
            } catch (e: ActivityNotFoundException) {
                cont.resumeWithException(ServiceException("VPN_ERROR", "This phone cannot ask for the VPN permission", "failed"))
            }
        }
    }

    /** Sends [command] to the service and fails when no answer comes back. */
    suspend fun sendCommand(command: JSONObject): JSONObject =
        tunnelClient.sendCommandAndAwaitReply(command, 5_000)
            ?: throw ServiceException("UNAVAILABLE", "The VPN's service did not answer", "failed")

    override suspend fun connectTunnel(config: String) {
        // The configuration is written and the permission settled before the service is started.
        writeConfig(config)
        prepareVpnPermission()
        val intent = Intent(context, BobVpnService::class.java)
            .setAction("app.beldazo.android.tunnel.CONNECT")
            .putExtra("origin", "app")
        try {
            context.startForegroundService(intent)
        } catch (e: IllegalStateException) {
            throw ServiceException("VPN_ERROR", "The VPN cannot start while the app is in the background", "failed")
        } catch (e: SecurityException) {
            throw ServiceException("VPN_ERROR", "The VPN's service could not be started", "failed")
        }
        requestNotificationPermission()
    }

    /** Asks the service to stop the tunnel, giving [reason]. */
    override suspend fun stopTunnel(reason: String) {
        sendCommand(JSONObject().put("cmd", "stop").put("reason", reason))
    }

    /**
     * Stops the tunnel, waits up to 8 s for it to go down, then removes the
     * configuration.
     */
    override suspend fun eraseTunnel() {
        // The reply is not checked, unlike in stopVpn, so a service that does not answer still
        // leads on to the wait below.
        tunnelClient.sendCommandAndAwaitReply(
            JSONObject().put("cmd", "stop").put("reason", "erase"), 5_000
        )
        // StateFlow hands over its current value first, so this returns at once when the tunnel is
        // already down. If the tunnel is not down after 8 s, this throws and the configuration is
        // kept.
        withTimeout(8_000) { VpnCommandCoroutine(1, this@VpnManager).invoke() }
        stepResult(1)
    }

    /** Asks for the notification permission on Android 13 and later, if not granted yet. */
    suspend fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // When this returns true the dialog is not asked for again.
        val alreadyAsked = stepResult(2) as Boolean
        if (!alreadyAsked) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_PERMISSION_REQUEST_CODE)
        }
    }

    fun onPermissionResult(grantResults: IntArray) {
        // grantResults is empty when the permission request was interrupted, so that case is
        // ignored.
        if (grantResults.isEmpty()) return
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            vpnScope.launch { VpnCommandCoroutine(2, this@VpnManager).invoke() }
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun diagnosticReport(): String {
        val (alwaysOn, lockdown) = queryAlwaysOnState()
        val privateDns = JSONObject(networkMonitor.snapshotJson()).optString("privateDns")
        return withContext(Dispatchers.IO, DiagnosticReportTask(this, alwaysOn, lockdown, privateDns, null) as suspend CoroutineScope.() -> String)
    }

    /** Writes [config] and, unless the tunnel is down, has the service reload it. */
    override suspend fun reloadConfig(config: String, quiet: Boolean) {
        writeConfig(config)
        // A null state, before the service has reported anything, counts as up, so the reload is
        // still sent.
        if (tunnelClient.status.value?.state == "disconnected") {
            return
        }
        val d = sendCommand(JSONObject().put("cmd", "reload").put("quiet", quiet))
        if (!d.optBoolean("ok")) {
            // An empty error text falls back to "reload failed".
            throw ServiceException("VPN_ERROR", d.optString("error").ifEmpty { "reload failed" }, "failed")
        }
    }

    /** Traffic counters, link health and chain choices of the running tunnel. */
    suspend fun fetchStats(): TunnelStats {
        val d = tunnelClient.sendCommandAndAwaitReply(JSONObject().put("cmd", "stats"), 5_000)
            ?: throw ServiceException("NO_STATS", "The tunnel did not answer", null)
        if (!d.optBoolean("ok")) throw ServiceException("NO_STATS", "The tunnel did not answer", null)

        val linksJson = d.optJSONObject("links")
        val chainJson = d.optJSONObject("chain")
        return TunnelStats(
            d.optLong("up"), d.optLong("down"),
            buildMap {
                linksJson?.keys()?.forEach { name ->
                    val ln = linksJson.optJSONObject(name) ?: return@forEach
                    // A missing delay gives -1 and a missing alive flag gives false. Entries that
                    // are not objects are skipped.
                    put(name, LinkHealth(ln.optLong("delay", -1), ln.optBoolean("alive")))
                }
            }, buildMap {
                chainJson?.keys()?.forEach { tag ->
                    chainJson.optString(tag).takeIf { it.isNotEmpty() }?.let { put(tag, it) }
                }
            }, d.optString("source") == "xray"
        )
    }

    /** TCP connect delays per target in ms, -1 where none was measured. */
    override suspend fun tcpPing(request: TcpPingRequest): List<Long> {
        val targetsJson = JSONArray()
        request.targets.forEach { target -> targetsJson.put(JSONObject().put("host", target.host).put("port", target.port).put("rst", target.rst)) }
        // The service takes seconds: 2500 ms is sent as 2.5.
        val d = sendCommand(JSONObject().put("cmd", "tcpPing").put("targets", targetsJson).put("tries", request.tries).put("timeout", request.timeoutMs / 1_000.0))
        if (!d.optBoolean("ok")) throw ServiceException("VPN_ERROR", d.optString("error"), "failed")
        val delays = d.optJSONArray("delays") ?: JSONArray()
        // A missing delays array gives an empty list. Entries that are not numbers give -1.
        return (0 until delays.length()).map { delays.optLong(it, -1) }
    }

    /** True when the tunnel is down, the stored choices allow a start and no other VPN is on. */
    override suspend fun shouldRetryConnect(): Boolean {
        // A null state counts as not down, so nothing may start before the first report.
        if (tunnelClient.status.value?.state != "disconnected") {
            return false
        }
        val allowed = stepResult(5) as Boolean
        return allowed && !connectivityChecker.isVpnActive()
    }

    /** Asks the service whether the network sits behind a captive portal. */
    override suspend fun probeCaptivePortal(timeoutMs: Long): CaptivePortalState {
        // The timeout is sent in seconds, as in tcpPing.
        val d = sendCommand(JSONObject().put("cmd", "captive").put("timeout", timeoutMs / 1_000.0))
        // A missing or unknown value counts as no portal.
        return when (d.optString("captive")) {
            "open" -> CaptivePortalState.OPEN
            "portal" -> CaptivePortalState.PORTAL
            else -> CaptivePortalState.NONE
        }
    }

    /** Stores [code] and, when it is new, names the push channels in it and tells the service. */
    override suspend fun setLanguage(code: String) {
        val changed = withContext(vpnDispatcher) {
            (settings.get("language") != code).also { if (it) settings.put("language", code) }
        }
        if (!changed) return
        val config = Configuration(context.resources.configuration).apply { setLocale(Locale.forLanguageTag(code)) }
        val notifications = VpnNotifications(context.createConfigurationContext(config), 1)
        // Creating a channel with an existing id only renames it.
        context.getSystemService(NotificationManager::class.java)!!.createNotificationChannels(
            PushChannel.entries.map { VpnNotifications.createChannel(notifications, it, it.nameRes, it.importance) }
        )
        // The reply to the language command is ignored.
        tunnelClient.sendCommandAndAwaitReply(JSONObject().put("cmd", "language"), 5_000)
    }

    /** What last worked on this kind of network, from the memory the service keeps; older than 30 days counts as none. */
    fun networkMemory(type: NetworkKind): NetworkMemory {
        var json = JSONObject()
        memoryStore.withFileLock { json = memoryStore.readConfigJson() }
        val entry = json.optJSONObject(type.name.lowercase())
        if (entry == null || !memoryStore.isRecent(entry)) return NetworkMemory(type, null, null, null)
        return NetworkMemory(type, entry.optLong("at"), entry.optString("host"), entry.optString("key"))
    }

    companion object {
        const val VPN_PERMISSION_REQUEST_CODE = 2828
        const val NOTIFICATION_PERMISSION_REQUEST_CODE = 2829

        /** Stores the auto-reconnect choice and, when given, the probe URLs. */
        fun applySettingsProposal(manager: VpnManager, settings: ReconnectSettings) {
            // The flag is stored as the strings "1" or "0".
            manager.settings.put("auto_reconnect", if (settings.autoReconnect) "1" else "0")
            // Without a probe URL, neither URL is touched. With one, a missing second URL is
            // stored as "", which replaces any earlier value.
            settings.probeUrl?.let {
                manager.settings.put("probe_url", it)
                manager.settings.put("probe_url2", settings.probeUrl2 ?: "")
            }
        }

        fun parseNetworkType(ty: String?): NetworkKind? = when (ty) {
            "wifi" -> NetworkKind.WIFI
            "cellular" -> NetworkKind.CELLULAR
            "ethernet" -> NetworkKind.ETHERNET
            else -> null
        }
    }

    // ===== Configuration =====

    /** Writes the configuration on the configuration thread; an empty one is refused. */
    suspend fun writeConfig(config: String) {
        // An empty configuration is refused before the file is touched, so any earlier
        // configuration stays in place.
        if (config.isEmpty()) throw ServiceException("VPN_ERROR", "The configuration is empty", "failed")
        withContext(vpnDispatcher) {
            storageDirs.configFile.parentFile?.mkdirs()
            storageDirs.configFile.writeText(config)
        }
    }
}
