/*
 * Connects the app's UI to the VPN service. Tunnel commands go to tunnelClient as JSON objects,
 * and configs are written to the tunnel state file that the service reads. Suspending methods run
 * on a main-thread scope and move settings, file and diagnostics work onto a single-threaded IO
 * dispatcher, so those writes never overlap. Starting a tunnel runs in a fixed order: write the
 * config, get VPN consent through a system dialog held in pendingPermission, start the foreground
 * service, then ask for notification permission. Network type, always-on state and traffic stats
 * are read from the monitor and the service and turned into typed values.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.beldazo.android.MainActivity
import app.beldazo.android.R
import app.beldazo.android.tunnel.BobVpnService
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.resumeWithException

/** Управляет VPN-туннелем через команды сервису. */
class VpnController(
    activity: MainActivity,
) : TunnelBackend {

    var statusChannels: NotificationChannels? = null
    var alertChannels: NotificationChannels? = null
    var trafficCounter: TrafficCounter? = null

    /** Ожидает ответа на системный запрос VPN-разрешения. */
    var pendingPermission: CancellableContinuation<Unit>? = null

    /**
     * The activity is kept for permission dialogs and startActivityForResult. The application
     * context is used for the monitors, the client and starting the service.
     */
    private val activity: Activity = activity
    private val context: Context = activity.applicationContext
    private val dirs = StorageDirs(context.filesDir)

    /** Хранилище настроек. */
    val settings = SettingsStore(dirs.filesDir)

    /** Пользовательское хранилище. */
    val cacheStore = CacheStore(dirs.cacheDir)

    /** Клиент обратного канала к VPN-сервису. */
    val tunnelClient = TunnelClient(context)

    /**
     * The monitor gets a main-looper Handler and onNetworkChanged as its callback, so networkType
     * changes whenever the monitor reports a new network.
     */
    private val networkMonitor: NetworkMonitor =
        NetworkMonitor(context, Handler(Looper.getMainLooper()), ::onNetworkChanged)
    private val connectivity: ConnectivityChecker =
        ConnectivityChecker(context, Handler(Looper.getMainLooper()))

    /**
     * With SupervisorJob, one failed launched child does not cancel the others or the scope.
     * Main.immediate runs a launch at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Однопоточный диспетчер для работы с файлами и настройками. */
    private val ioDispatcher = Dispatchers.IO.limitedParallelism(1)
    /**
     * Diagnostics shares this scope and the same single-threaded dispatcher, so its file work is
     * serialized with the controller's settings access.
     */
    val diagnostics: TunnelDiagnostics =
        TunnelDiagnostics(activity, settings, scope, ioDispatcher)

    val reconnectButton = ButtonHandler(27, this)
    val stopButton = MutationGuard(25, this)

    var networkType: NetworkType? = null

    /**
     * The monitor is started before currentType is read, and the client connects before the
     * always-on query, which sends a command over that client.
     */
    init {
        networkMonitor.start()
        networkType = parseNetworkType(networkMonitor.currentType())
        tunnelClient.connect()
        scope.launch {
            refreshAlwaysOnState()
        }
    }

    /** Решает, нужен ли ручной повтор при офлайне. True, когда есть смысл переждать и нажать ещё раз. */
    override suspend fun shouldRetryConnect(): Boolean {
        val state = tunnelClient.status.current.value
        // A null status (nothing received yet) and every state other than exactly "disconnected"
        // end here with false.
        if (state?.state != "disconnected") return false
        val autoReconnect =
            withContext(ioDispatcher) {
                settings.get(PREF_AUTO_RECONNECT) == "1"
            }
        // Returns true only when all three hold: the state is disconnected, the stored flag is
        // "1", and the checker reports offline. A missing setting compares unequal to "1" and
        // counts as off.
        return autoReconnect &&
            !connectivity.isOnline()
    }

    /** Запрашивает уведомления для фонового сервиса. */
    suspend fun requestNotificationPermission() {
        // Below API 33 there is no runtime notification permission, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val should =
            withContext(ioDispatcher) {
                activity.shouldShowRequestPermissionRationale(
                    Manifest.permission.POST_NOTIFICATIONS,
                )
            }
        // The system dialog is requested only when the rationale flag is false. When it is true,
        // the method returns without asking.
        if (!should) {
            activity.requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                NOTIFICATION_PERMISSION_REQUEST_CODE,
            )
        }
    }

    /** Обрабатывает ответ на запрос уведомлений. */
    fun onRequestPermissionsResult(
        grantResults: IntArray,
    ) {
        // An empty result array ends here, as does a denial; only a first result of GRANTED
        // launches the follow-up call.
        val result = grantResults.firstOrNull() ?: return
        if (result != PackageManager.PERMISSION_GRANTED) return

        scope.launch {
            requestNotificationPermission()
        }
    }

    /** Спрашивает у сервиса состояние always-on и lockdown; null, если сервис не ответил или не знает. */
    private suspend fun queryAlwaysOn(): Pair<Boolean?, Boolean?> {
        val response =
            tunnelClient.send(
                JSONObject()
                    .put("cmd", "diagnostics"),
                COMMAND_TIMEOUT_MS,
            )
        // The has() check keeps a missing key as null instead of letting optBoolean turn it into
        // false. A null response also gives null for both values.
        val alwaysOn = response?.takeIf { it.has("alwaysOn") }?.optBoolean("alwaysOn")
        val lockdown = response?.takeIf { it.has("lockdown") }?.optBoolean("lockdown")
        return Pair(alwaysOn, lockdown)
    }

    /** Читает always-on и lockdown у сервиса и применяет их. */
    suspend fun refreshAlwaysOnState() =
        queryAlwaysOn().let { (alwaysOn, lockdown) ->
            withContext(ioDispatcher) {
                // The service query runs on the caller's dispatcher. Only the apply step is moved
                // off the main thread, onto the one thread that also writes the config and settings.
                diagnostics.applyAlwaysOn(alwaysOn, lockdown)
            }
        }

    /** Собирает always-on, lockdown и private DNS для диагностики. */
    suspend fun collectDiagnostics() =
        queryAlwaysOn().let { (alwaysOn, lockdown) ->
            val privateDns = JSONObject(networkMonitor.snapshotJson()).optString("privateDns")
            // optString yields an empty string when the monitor snapshot has no privateDns key.
            withContext(ioDispatcher) {
                diagnostics.report(alwaysOn, lockdown, privateDns)
            }
        }

    private fun onNetworkChanged() {
        // Unrecognized or null types give a null networkType.
        networkType = parseNetworkType(networkMonitor.currentType())
    }

    /** Устанавливает настройки профиля. */
    fun applyConfig(c: TunnelConfig) {
        // The flag is stored as "1" or "0", the form shouldRetryConnect compares against.
        settings.put(PREF_AUTO_RECONNECT, if (c.autoReconnect) "1" else "0")
        val probeUrl = c.probeUrl
        // Both probe URLs are written only when the first is present, with a null second URL
        // stored as an empty string. With no probeUrl, earlier stored URLs are left unchanged.
        if (probeUrl != null) {
            settings.put(PREF_PROBE_URL, probeUrl)
            settings.put(PREF_PROBE_URL2, c.probeUrl2.orEmpty())
        }
    }

    /** Проверяет captive-состояние сети. */
    override suspend fun probeCaptivePortal(timeoutMs: Long): CaptivePortalState {
        // The timeout is sent in seconds as a double, for example 2500 ms becomes 2.5.
        val response =
            sendCommand(
                JSONObject()
                    .put("cmd", "captive")
                    .put("timeout", timeoutMs.toDouble() / 1000.0),
            )
        // Only "open" and "portal" are recognized. A missing key or any other value maps to NONE.
        return when (response.optString("captive")) {
            "open" -> CaptivePortalState.OPEN
            "portal" -> CaptivePortalState.PORTAL
            else -> CaptivePortalState.NONE
        }
    }

    /** Отправляет команду сервису. */
    private suspend fun sendCommand(command: JSONObject): JSONObject =
        tunnelClient.send(command, COMMAND_TIMEOUT_MS)
            ?: throw VpnException("UNAVAILABLE", "The VPN's service did not answer", "failed")

    /** Запускает туннель. */
    override suspend fun connectTunnel(config: String) {
        // The config is written before the service is started. An empty config throws here before
        // any permission dialog appears.
        sendConfig(config)
        ensureVpnPermission()
        val vpnIntent =
            Intent(context, BobVpnService::class.java)
                .setAction("app.beldazo.android.tunnel.CONNECT")
                .putExtra("origin", "app")

        // startForegroundService throws IllegalStateException when the app may not start services
        // from the background. Both failures become VpnException with code VPN_ERROR.
        try {
            context.startForegroundService(vpnIntent)
        } catch (_: IllegalStateException) {
            throw VpnException(
                "VPN_ERROR",
                "The VPN cannot start while the app is in the background",
                "failed",
            )
        } catch (_: SecurityException) {
            throw VpnException("VPN_ERROR", "The VPN's service could not be started", "failed")
        }

        // The notification request comes only after the service start succeeded.
        requestNotificationPermission()
    }

    /** Спрашивает VPN-разрешение, если система его ещё не дала. */
    private suspend fun ensureVpnPermission() {
        // prepare returns null when consent is already granted, so the dialog is skipped.
        val prepareIntent = VpnService.prepare(activity)
        if (prepareIntent != null) {
            requestVpnPermission(prepareIntent)
        }
        // onVpnPrepared runs in both cases, after the dialog has resolved.
        withContext(ioDispatcher) {
            diagnostics.onVpnPrepared()
        }
    }

    /** Запрашивает VPN разрешение через системный диалог. */
    private suspend fun requestVpnPermission(prepareIntent: Intent) {
        // An earlier request still waiting is failed with PERMISSION_DENIED, so only one
        // continuation is outstanding at a time.
        pendingPermission?.resumeWithException(
            VpnException("PERMISSION_DENIED", "The VPN was not allowed", null),
        )
        pendingPermission = null

        suspendCancellableCoroutine<Unit> { continuation ->
            try {
                activity.startActivityForResult(prepareIntent, REQUEST_VPN_PERMISSION)
                // The continuation is stored only after the activity launch succeeds. It stays
                // suspended until something resumes pendingPermission or the coroutine is
                // cancelled.
                pendingPermission = continuation
                continuation.invokeOnCancellation {
                    // The identity check stops a cancelled old request from clearing a newer
                    // continuation that has replaced it.
                    if (pendingPermission === continuation) {
                        pendingPermission = null
                    }
                }
            } catch (_: ActivityNotFoundException) {
                // Without an activity that can handle the intent, the suspension ends with an
                // error and pendingPermission stays null.
                continuation.resumeWithException(
                    VpnException(
                        "VPN_ERROR",
                        "This phone cannot ask for the VPN permission",
                        "failed",
                    ),
                )
            }
        }
    }

    /** Записывает конфиг в state file для сервиса. */
    private suspend fun sendConfig(config: String) {
        // An empty string is rejected before the file is touched, so the state file keeps its
        // previous content.
        if (config.isEmpty()) {
            throw VpnException("VPN_ERROR", "The configuration is empty", "failed")
        }

        withContext(ioDispatcher) {
            // The whole file is overwritten as UTF-8 on the single-threaded dispatcher.
            dirs.tunnelStateFile.writeText(config, Charsets.UTF_8)
        }
    }

    /** Перезагружает туннель новым конфигом. */
    override suspend fun reloadConfig(
        config: String,
        quiet: Boolean,
    ) {
        sendConfig(config)

        val current = tunnelClient.status.current.value
        // The config is always saved. Only a tunnel known to be disconnected skips the reload
        // command, so a null status still sends it.
        if (current?.state == "disconnected") return

        val response =
            sendCommand(
                JSONObject()
                    .put("cmd", "reload")
                    .put("quiet", quiet),
            )
        if (!response.optBoolean("ok")) {
            // When the service gives no error text, the message falls back to "reload failed".
            val reason = response.optString("error").ifEmpty { "reload failed" }
            throw VpnException("VPN_ERROR", reason, "failed")
        }
    }

    /** Останавливает туннель с указанным фронтендом причиной (user, logout, switch, ...). */
    override suspend fun stopTunnel(reason: String) {
        // An unanswered command throws UNAVAILABLE through sendCommand. The content of the reply
        // is not checked.
        sendCommand(
            JSONObject()
                .put("cmd", "stop")
                .put("reason", reason),
        )
    }

    /** Полный сброс. Останавливает сервис с reason "erase", до 8 секунд ждёт остановки,
     *   затем выключает always-on и чистит scoped-connectivity записи. */
    override suspend fun eraseTunnel() {
        // This call uses send directly, so no answer does not throw and the erase continues.
        tunnelClient.send(
            JSONObject()
                .put("cmd", "stop")
                .put("reason", "erase"),
            COMMAND_TIMEOUT_MS,
        )
        // Waits for the status flow to report disconnected, giving up after 8 seconds. Cleanup
        // runs either way.
        withTimeoutOrNull(8_000L) {
            tunnelClient.status.current.first { it?.state == "disconnected" }
        }
        // Always-on is turned off before the scoped connectivity records are removed, both on the
        // single-threaded dispatcher.
        withContext(ioDispatcher) {
            connectivity.setAlwaysOn(false)
            connectivity.forgetScopedConnectivity()
        }
    }

    /** Сообщает VPN-сервису о смене языка и пересоздаёт notification channels. */
    override suspend fun setLanguage(code: String) {
        val changed =
            withContext(ioDispatcher) {
                connectivity.setLanguage(code)
            }

        // Channels and the service are touched only when setLanguage reports that the language
        // changed.
        if (changed) {
            val manager = context.getSystemService(NotificationManager::class.java)
            val localized = LocaleContexts.wrap(context)
            // The four channels are recreated with names from the wrapped context. Creating a
            // channel with an existing ID updates its name.
            manager.createNotificationChannels(
                listOf(
                    NotificationChannels.create(
                        localized,
                        NotificationGroup.SUPPORT,
                        R.string.push_channel_support,
                        NotificationManager.IMPORTANCE_HIGH,
                    ),
                    NotificationChannels.create(
                        localized,
                        NotificationGroup.ACCOUNT,
                        R.string.push_channel_account,
                        NotificationManager.IMPORTANCE_DEFAULT,
                    ),
                    NotificationChannels.create(
                        localized,
                        NotificationGroup.NEWS,
                        R.string.push_channel_news,
                        NotificationManager.IMPORTANCE_DEFAULT,
                    ),
                    NotificationChannels.create(
                        localized,
                        NotificationGroup.GENERAL,
                        R.string.push_channel_general,
                        NotificationManager.IMPORTANCE_DEFAULT,
                    ),
                ),
            )

            // The reply to the language command is ignored.
            tunnelClient.send(JSONObject().put("cmd", "language"), COMMAND_TIMEOUT_MS)
        }
    }

    /** Возвращает текущие байты и задержки из сервиса. */
    suspend fun fetchStats(): TrafficStats {
        val response = tunnelClient.send(JSONObject().put("cmd", "stats"), COMMAND_TIMEOUT_MS)
        // A missing reply and a reply without ok=true both throw NO_STATS.
        if (response == null || !response.optBoolean("ok")) {
            throw VpnException("NO_STATS", "The tunnel did not answer", null)
        }

        val objects = response.optJSONObject("links")
        val scopeMap = response.optJSONObject("chain")
        val bytesUp = response.optLong("up")
        val bytesDown = response.optLong("down")
        val link = mutableMapOf<String, LinkStatus>()
        val scope = mutableMapOf<String, String>()
        objects?.keys()?.forEach { type ->
            val item = objects.optJSONObject(type) ?: return@forEach
            // A link without a delay field gets -1 as its latency. Entries under links that are
            // not objects are skipped.
            val ping = item.optLong("delay", -1L)
            link[type] = LinkStatus(latency = ping, alive = item.optBoolean("alive"))
        }
        // Chain entries with an empty or missing string value are left out of the scope map.
        scopeMap?.keys()?.forEach { type ->
            scope[type] = scopeMap.optString(type).ifEmpty { null } ?: return@forEach
        }
        // live is true only when source is exactly "xray". Missing up or down counts read as 0.
        return TrafficStats(
            bytesUp = bytesUp,
            bytesDown = bytesDown,
            linkLatencies = link,
            scopes = scope,
            live = response.optString("source") == "xray",
        )
    }

    /** Измеряет TCP-задержку до целей через сервис. */
    override suspend fun tcpPing(request: TcpPingRequest): List<Long> {
        // Each target is sent as host, port and rst.
        val targets = JSONArray()
        request.targets.forEach { target ->
            targets.put(
                JSONObject()
                    .put("host", target.host)
                    .put("port", target.port)
                    .put("rst", target.rst),
            )
        }
        val response =
            sendCommand(
                JSONObject()
                    .put("cmd", "tcpPing")
                    .put("targets", targets)
                    .put("tries", request.tries)
                    .put("timeout", request.timeout.toDouble() / 1000.0),
            )
        if (!response.optBoolean("ok")) {
            throw VpnException("VPN_ERROR", response.optString("error"), "failed")
        }

        // A missing delays array gives an empty list. The result length follows the reply, not the
        // number of targets requested.
        val items = response.optJSONArray("delays") ?: JSONArray()
        // Entries that are not numbers become -1.
        return List(items.length()) { index -> items.optLong(index, -1) }
    }

    private companion object {
        /**
         * The two request codes are different, so notification and VPN results can be told apart.
         */
        private const val NOTIFICATION_PERMISSION_REQUEST_CODE = 2829
        private const val REQUEST_VPN_PERMISSION = 2828

        /** Ждёт бэкенду рукопожатие на обратном канале. */
        private const val COMMAND_TIMEOUT_MS = 5_000L
        /**
         * These keys are shared by applyConfig and shouldRetryConnect.
         */
        private const val PREF_AUTO_RECONNECT = "auto_reconnect"
        private const val PREF_PROBE_URL = "probe_url"
        private const val PREF_PROBE_URL2 = "probe_url2"

        /** Переводит тип сети из монитора в NetworkType. */
        private fun parseNetworkType(state: String?): NetworkType? =
            when (state) {
                "wifi" -> NetworkType.WIFI
                "cellular" -> NetworkType.CELLULAR
                "ethernet" -> NetworkType.ETHERNET
                else -> null
            }
    }
}
