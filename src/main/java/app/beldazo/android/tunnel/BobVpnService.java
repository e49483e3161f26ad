/*
 * Runs the VPN as an Android VpnService: start intents reach onStartCommand, which calls either
 * connect or requestStop. connect decides whether an automatic start may proceed, moves the phase
 * from IDLE to STARTING and hands the rest of the start to a VpnStartTask on the single-thread
 * tunnelExecutor. A stop moves the phase to STOPPING and queues a StopTask on that same executor.
 * Status changes go through publishStatus, which sends JSON to bound clients and then updates the
 * static fields read by the widgets, the tile, the foreground notification and the process
 * summary. Wishes that outlive the process, such as vpn_wanted, other_vpn and auto_failures, live
 * in the PrefStore.
 */
package app.beldazo.android.tunnel;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Network;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.util.Log;

import app.beldazo.android.R;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import renreNo.BobTunnel;
import renreNo.RenreNo;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppFiles;
import unnamed.DependencyContainer;
import unnamed.NamedThreadFactory;
import unnamed.NetworkChangeRef;
import unnamed.NetworkMonitor;
import unnamed.NotBroughtBackReporter;
import unnamed.NotificationTask;
import unnamed.PluginBridge;
import unnamed.PowerMonitor;
import unnamed.PrefStore;
import unnamed.Route;
import unnamed.Routes;
import unnamed.ServiceCallback;
import unnamed.SleepCallback;
import unnamed.StartFailure;
import unnamed.StatusCallback;
import unnamed.StopTask;
import unnamed.TileRefresher;
import unnamed.TunnelBinder;
import unnamed.TunnelCallbacks;
import unnamed.TunnelMessageTask;
import unnamed.TunnelStatus;
import unnamed.VpnCompat;
import unnamed.VpnNotifications;
import unnamed.VpnPhase;
import unnamed.VpnStartTask;
import unnamed.WidgetUpdater;

/**
 * Our VpnService. It starts and stops the tunnel, keeps the foreground
 * notification and publishes the status to bound clients, the widgets and
 * the tile.
 */
public final class BobVpnService extends VpnService {

    /** Link state last published for the widgets. */
    public static volatile boolean linkDown;

    /**
     * Mirrors [restricted] on each publishStatus() call, so StatusWidget can read it without a
     * reference to the service.
     */
    public static volatile boolean whiteLists;

    /** The status last published for the widgets. */
    public static volatile TunnelStatus lastStatus = TunnelStatus.DEFAULT;

    /**
     * requestStop resets this to null for the origins user, replaced and app.
     */
    public Long pendingRetry;

    /** Whether [reconnectTask] is posted on the main handler. */
    public boolean reconnectScheduled;

    /**
     * Set back to 0 when the person starts the tunnel, together with the auto_failures preference.
     */
    public int failureCount;

    /**
     * Created in onCreate; getTunnel takes the work directory and the config file path from it.
     */
    public AppFiles files;

    public PrefStore store;

    public PluginBridge networkMemory;

    public VpnNotifications notifier;

    public NetworkMonitor networkMonitor;

    public PowerMonitor powerMonitor;

    /**
     * Its isVpnActive() blocks automatic starts in connect, and its callbacks are unregistered in
     * onDestroy.
     */
    public DependencyContainer otherVpnMonitor;

    /**
     * Volatile because stopTunnel and onNetworkChanged read it without the lock, while getTunnel
     * assigns it under synchronized(this).
     */
    public volatile BobTunnel tunnel;

    /**
     * stopTunnel closes it and then sets it to null, even when close throws.
     */
    public ParcelFileDescriptor tunFd;

    /**
     * Origin of a start asked for while STOPPING, or of a start by the person during an automatic
     * STARTING; requestStop clears it.
     */
    public String pendingOrigin;

    /** Whether the current start was not asked for by the person or the system. */
    public boolean autoStarted;

    /** The server does not answer (the tunnel's linkDown event). */
    public boolean unresponsive;

    /**
     * Passed with each state notification and widget update, and copied into whiteLists.
     */
    public boolean restricted;

    /**
     * Reset to false at each start; while it and [unresponsive] are false, computeStatus shows
     * "connected" as "connecting".
     */
    public boolean answered;

    /**
     * Volatile so that updateProcessSummary sees writes from other threads; it adds " asleep" to
     * the summary.
     */
    public volatile boolean asleep;

    /** Whether startForeground succeeded. */
    public boolean foreground;

    /** Our last onStartCommand token, for stopSelfResult. */
    public int lastStartId;

    /**
     * When set, currentStatus returns it. connect clears it at each new start so that no status
     * from the previous run is returned.
     */
    public TunnelStatus cachedStatus;

    /** mainHandler for notifications and our transitions: the main one. */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs VpnStartTask, StopTask and the shutdown task on one thread, in submission order, so a
     * start and a stop never overlap.
     */
    public final ExecutorService tunnelExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));

    /** The stop queue, separate from the start's. */
    public final ExecutorService stopExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));

    /** The watchdog's own thread with its own looper. */
    public final HandlerThread watchThread;
    /**
     * Posts to watchThread; NetworkMonitor and PowerMonitor are given this handler in onCreate.
     */
    public final Handler watchHandler;

    public List excludedApps;

    /** The state of the tunnel itself. */
    public volatile VpnPhase phase;

    /** The status that we brought on the screen. */
    public TunnelStatus status;

    /**
     * Posted on mainHandler. Wherever it is removed (connect, requestStop, onDestroy),
     * reconnectScheduled is cleared with it.
     */
    public final NotificationTask reconnectTask;

    /**
     * StatusCallback clients that receive each published status as JSON; onDestroy kills the list.
     */
    public final RemoteCallbackList listeners;

    public final TunnelBinder binder;

    /**
     * The watch thread is started here, so watchHandler already has a looper when onCreate hands
     * it to the monitors.
     */
    public BobVpnService() {
        HandlerThread thread = new HandlerThread("tunnel-watch");
        thread.start();
        watchThread = thread;
        watchHandler = new Handler(watchThread.getLooper());
        excludedApps = CollectionsKt.emptyList();
        phase = VpnPhase.IDLE;
        status = TunnelStatus.DEFAULT;
        reconnectTask = new NotificationTask(this, 0);
        listeners = new RemoteCallbackList<>();
        binder = new TunnelBinder(this);
    }

    /**
     * Builds the reply JSON, adding "error" only when it is non-null; for example,
     * resultJson(null, true) gives {"ok":true}.
     */
    public static String resultJson(String error, boolean ok) throws JSONException {
        JSONObject object = new JSONObject().put("ok", ok);
        if (error != null) {
            object.put("error", error);
        }
        String json = object.toString();
        return json;
    }

    /** Shows the "VPN stopped" notice unless notifications are muted. */
    public final void notifyStopped() {
        PrefStore store = this.store;
        // Any value other than "1" leaves notifications on. The lockdown flag is read only from
        // Android Q on, where isLockdownEnabled exists.
        if (!store.get("notifications_muted").equals("1")) {
            VpnNotifications notifier = this.notifier;
            VpnNotifications.showStoppedNotification(notifier, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isLockdownEnabled(), 2);
        }
    }

    /**
     * Returns true only when the phase moved from STARTING or RUNNING to STOPPING, which means the
     * caller still has to queue the stop. IDLE tries to stop the service, and a repeated call
     * during STOPPING is ignored.
     */
    public final boolean requestStop(String origin) {
        this.pendingOrigin = null;

        // A stop by the person, by a replacing start or by the app clears the wish, the stopped
        // notice and any pending retry. Other origins keep vpn_wanted, so connect's
        // automatic-start check can still pass later.
        if (origin.equals("user") || origin.equals("replaced") || origin.equals("app")) {
            store.put("vpn_wanted", "");

            VpnNotifications notifier = this.notifier;
            try {
                // Id 2 is the stopped notice shown by notifyStopped.
                notifier.notificationManager.cancel(2);
            } catch (Throwable throwable) {
            }
            this.pendingRetry = null;

            if (this.reconnectScheduled) {
                this.reconnectScheduled = false;
                mainHandler.removeCallbacks(this.reconnectTask);
            }
        }

        switch (this.phase) {
            case IDLE:
                this.stopServiceIfIdle();
                return false;
            case STARTING:
            case RUNNING:
                this.phase = VpnPhase.STOPPING;
                // Clients see "disconnecting" while the StopTask runs.
                this.publishStatus(TunnelStatus.copy(this.status, "disconnecting", null, null, 30));
                return true;
            case STOPPING:
                return false;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns the builder without establishing the interface. It sets the addresses, the lockdown
     * or normal routes plus the extra routes, DNS, the underlying network, the configure intent
     * and the excluded apps.
     */
    public final VpnService.Builder newInterfaceBuilder(List excludedApps) {
        VpnService.Builder tunnel = new VpnService.Builder();

        tunnel.setSession(this.getString(R.string.app_name));
        tunnel.setMtu(1500);

        tunnel.addAddress("172.19.0.1", 30);
        tunnel.addAddress("fd6e:6f62:6f62::1", 126);

        // In lockdown mode another set of routes is used
        for (Route route : (List<Route>) (Build.VERSION.SDK_INT >= 29 && isLockdownEnabled()
                ? Routes.LOCKDOWN_ROUTES : Routes.ROUTES)) {
            tunnel.addRoute(route.address, route.prefixLength);
        }

        for (Route route : (List<Route>) Routes.EXTRA_ROUTES) {
            tunnel.addRoute(route.address, route.prefixLength);
        }

        tunnel.addDnsServer("172.19.0.2");

        if (Build.VERSION.SDK_INT >= 29) {
            VpnCompat.configureBuilder(tunnel);
        }

        NetworkMonitor networkMonitor = this.networkMonitor;
        Network underlyingNetwork;
        synchronized (networkMonitor.lock) {
            underlyingNetwork = (Network) networkMonitor.currentNetwork;
        }
        // Passing null instead of an array lets the system use its default network when the
        // monitor has none.
        tunnel.setUnderlyingNetworks(underlyingNetwork != null ? new Network[]{underlyingNetwork} : null);

        // The tap on the VPN entry in the system settings opens the app.
        Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        if (launchIntent != null) {
            tunnel.setConfigureIntent(PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE));
        }

        // The app's own package is never excluded, and an uninstalled package is skipped so that
        // it does not fail the whole build.
        for (String it : (List<String>) excludedApps) {
            if (!Objects.equals(it, this.getPackageName())) {
                try {
                    tunnel.addDisallowedApplication(it);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }

        return tunnel;
    }

    /**
     * The only start of the tunnel. startForeground is called at once, so
     * that the system does not kill a service started with
     * startForegroundService.
     */
    public final void connect(String origin, boolean forced) {
        // This call is itself a start, so a pending reconnect would be redundant.
        if (this.reconnectScheduled) {
            this.reconnectScheduled = false;
            mainHandler.removeCallbacks(this.reconnectTask);
        }

        // If the tunnel is already starting or running, the notification shows its current status;
        // otherwise it shows a fresh connecting status.
        TunnelStatus shown = phase != VpnPhase.RUNNING && phase != VpnPhase.STARTING
                ? new TunnelStatus("connecting", null, null, null, false, 30)
                : this.computeStatus();

        VpnNotifications notifier = this.notifier;
        Notification notification = notifier.buildStateNotification(shown, this.unresponsive, this.restricted);

        // A failure is only logged, and foreground stays false, so publishStatus will not update
        // notification 1.
        try {
            if (Build.VERSION.SDK_INT >= 34) {
                VpnCompat.startForegroundApi34(this, notification);
            } else {
                startForeground(1, notification);
            }
            this.foreground = true;
        } catch (Exception e) {
            Log.w("BobTunnel", "not in the foreground", e);
        }

        // Started by the person (our UI) or by the system settings
        boolean byUser = Objects.equals(origin, "app") || Objects.equals(origin, "system");

        // A busy service never starts a second tunnel. STARTING and RUNNING re-publish the status,
        // and an automatic STARTING is marked as wanted when the person asks. During STOPPING the
        // origin is kept in pendingOrigin.
        switch (this.phase) {
            case IDLE:
                break;
            case STARTING:
            case RUNNING:
                if (this.phase == VpnPhase.STARTING && this.autoStarted && byUser) {
                    store.put("vpn_wanted", "1");
                    store.put("other_vpn", "");
                    this.pendingOrigin = origin;
                }
                this.publishStatus(this.status);
                return;
            case STOPPING:
                this.pendingOrigin = origin;
                return;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // A start by the person resets the failure count and the other-VPN flag. An automatic
        // start must pass the checks below, in this order.
        if (byUser) {
            store.put("vpn_wanted", "1");
            store.put("other_vpn", "");
            store.put("auto_failures", "");
            this.failureCount = 0;
        } else {
            StartFailure failure;
            if (!store.get("vpn_wanted").equals("1")) {
                failure = new StartFailure("the person turned it off");
            } else if (store.get("auto_reconnect").equals("0")) {
                // The second argument makes the notice show even when not forced, but only for a
                // sticky restart.
                failure = new StartFailure("\u00ab\u0410\u0432\u0442\u043e\u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435\u00bb is off",
                        Objects.equals(origin, "restart"));
            } else {
                Integer parsed = StringsKt.toIntOrNull(store.get("auto_failures"));
                int failures = parsed != null ? parsed : 0;
                // For example, auto_failures "3" blocks the start; a missing or non-numeric value
                // counts as 0.
                if (failures >= 3) {
                    failure = new StartFailure(failures + " automatic starts failed in a row", true);
                } else {
                    // access_ends holds seconds and is compared with the millisecond clock after
                    // multiplying by 1000; for example, 1000 has ended once the clock passes
                    // 1000000. A zero, negative or unparsable value means no end.
                    Double accessEnds = StringsKt.toDoubleOrNull(StringsKt.trim((CharSequence) store.get("access_ends")).toString());
                    if (accessEnds != null && accessEnds > 0.0 && accessEnds * 1000.0 <= System.currentTimeMillis()) {
                        failure = new StartFailure("the subscription has ended");
                    } else if (otherVpnMonitor.isVpnActive()) {
                        store.put("vpn_wanted", "");
                        store.put("other_vpn", "1");
                        this.publishStatus(new TunnelStatus("disconnected", null, null, null, true, 14));
                        failure = new StartFailure("another app's VPN is on");
                    } else {
                        failure = null;
                    }
                }
            }

            if (failure != null) {
                Log.i("BobTunnel", "not brought back (" + origin + "): " + failure.reason);
                NotBroughtBackReporter.reportNotBroughtBack(store, origin, failure.reason);
                // The notice appears only if the start was forced or showAnyway is set, and only
                // while vpn_wanted is still "1".
                if (forced || failure.showAnyway) {
                    if (store.get("vpn_wanted").equals("1")) {
                        this.notifyStopped();
                    }
                }
                this.stopServiceIfIdle();
                return;
            }
        }

        VpnNotifications notifications = this.notifier;
        try {
            // The stopped notice from an earlier run is removed before the new start.
            notifications.notificationManager.cancel(2);
        } catch (Throwable throwable) {
        }
        // These resets keep values from the previous run out of the new status; autoStarted is
        // what the STARTING branch above checks.
        this.cachedStatus = null;
        this.answered = false;
        this.phase = VpnPhase.STARTING;
        this.autoStarted = !byUser;
        this.publishStatus(new TunnelStatus("connecting", null, null, null, false, 30));
        // Because tunnelExecutor is single-threaded, this start runs after any stop already queued
        // there.
        this.tunnelExecutor.execute(new VpnStartTask(this, origin, byUser, forced, 0));
    }

    /**
     * Stops the tunnel object, closes the TUN descriptor and drops the network callbacks. An
     * exception from stop is logged and does not keep the descriptor open.
     */
    public final void stopTunnel(String reason, String detail) {
        this.watchHandler.post(new NotificationTask(this, 4));

        try {
            BobTunnel result = this.tunnel;
            if (result != null) {
                result.stop(reason, detail);
            }
        } catch (Exception e) {
            Log.e("BobTunnel", "stop failed", e);
        }

        try {
            ParcelFileDescriptor tunFd = this.tunFd;
            if (tunFd != null) {
                tunFd.close();
            }
        } catch (Throwable throwable2) {
        }
        this.tunFd = null;
        networkMonitor.unregisterCallbacks();
    }

    /**
     * Stores the error as last_error and posts a TunnelMessageTask to the main thread, so it can
     * be called from any thread.
     */
    public final void reportError(String error) {
        this.store.put("last_error", error);
        this.mainHandler.post(new TunnelMessageTask(this, error, 2));
    }

    /** If there is nothing cached, it is disconnected. */
    public final TunnelStatus currentStatus(String linkText) {
        // With nothing cached, it builds a disconnected status that carries linkText and the
        // stored other_vpn flag.
        TunnelStatus result = this.cachedStatus;

        if (result == null) {
            PrefStore prefStore = this.store;
            boolean otherVpn = prefStore.get("other_vpn").equals("1");
            return new TunnelStatus("disconnected", null, linkText, null, otherVpn, 10);
        }
        return result;
    }

    /**
     * Acts only when IDLE with no reconnect pending. stopSelfResult with the last startId does
     * nothing if a newer start command has arrived.
     */
    public final void stopServiceIfIdle() {
        if (this.phase == VpnPhase.IDLE && !this.reconnectScheduled) {
            this.foreground = false;
            this.stopForeground(STOP_FOREGROUND_REMOVE);
            this.stopSelfResult(this.lastStartId);
        }
    }

    /** Stores the status and sends it to all bound clients. */
    public final void publishStatus(TunnelStatus state) {
        // beginBroadcast is paired with finishBroadcast. A failing client is skipped, and the loop
        // continues.
        this.status = state;
        String json = state.toJson();
        RemoteCallbackList list = listeners;
        int count = list.beginBroadcast();

        for (int x = 0; x < count; x++) {
            try {
                ((StatusCallback) list.getBroadcastItem(x)).onStatus(json);
            } catch (Throwable throwable) {
            }
        }

        list.finishBroadcast();
        // After the clients, the no-argument overload updates the local surfaces.
        publishStatus();
    }

    /** Updates the widgets, the tile, the notification and the process summary. */
    public final void publishStatus() {
        // The widgets and tile get the masked status from computeStatus, not the raw [status].
        final TunnelStatus shown = computeStatus();
        BobVpnService.lastStatus = shown;
        BobVpnService.linkDown = this.unresponsive;
        BobVpnService.whiteLists = this.restricted;

        TileRefresher.requestUpdate(this);
        WidgetUpdater.updateAllWidgets(this, shown, this.unresponsive, this.restricted);

        // Notification 1 is updated only while in the foreground and not for "disconnected", so a
        // stopping service does not post it again.
        if (this.foreground && !Objects.equals(this.status.state, "disconnected")) {
            try {
                notifier.notificationManager.notify(1, notifier.buildStateNotification(shown, unresponsive, restricted));
            } catch (Throwable throwable) {
            }
        }

        updateProcessSummary();
    }

    /**
     * What the window, our tile and notifications will see: "connected"
     * shows as "connecting" until [answered] or [unresponsive] is set.
     */
    public final TunnelStatus computeStatus() {
        // For example, the status "connected" with answered=false and unresponsive=false is shown
        // as a "connecting" copy.
        if (Objects.equals(status.state, "connected") && !answered && !unresponsive) {
            return TunnelStatus.copy(status, "connecting", null, null, 28);
        }
        return status;
    }

    /** Puts the phase and the status into the process state summary (API 30+). */
    public final void updateProcessSummary() {
        if (Build.VERSION.SDK_INT >= 30) {
            // The summary is capped at 128 characters; a sample value is "phase=RUNNING
            // status=connected link=down asleep".
            String summary = StringsKt.take("phase=" + this.phase.name() + " status=" + this.status.state
                    + (unresponsive ? " link=down" : "") + (asleep ? " asleep" : ""), 128);

            try {
                getSystemService(ActivityManager.class).setProcessStateSummary(summary.getBytes(Charsets.UTF_8));
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * NetworkMonitor's listener, on the watch thread: the VPN follows the current network, and the
     * running tunnel gets the new snapshot.
     */
    public final void onNetworkChanged() {
        NetworkMonitor networkMonitor = this.networkMonitor;
        Network current;
        // The network is read under the monitor's lock, the same way newInterfaceBuilder reads it.
        synchronized (networkMonitor.lock) {
            current = (Network) networkMonitor.currentNetwork;
        }
        setUnderlyingNetworks(current != null ? new Network[]{current} : null);
        BobTunnel tunnel = this.tunnel;
        if (tunnel != null) {
            tunnel.networkChanged(networkMonitor.snapshotJson());
        }
    }

    /** Returns the tunnel, creating it on first use; null if it could not be made. */
    public final BobTunnel getTunnel() {
        // Synchronized so that concurrent callers create only one tunnel. After a failure,
        // this.tunnel stays null, and the next call tries again.
        BobTunnel tunnel;
        synchronized (this) {
            tunnel = this.tunnel;
            if (tunnel == null) {
                try {
                    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                    getSystemService(ActivityManager.class).getMemoryInfo(info);
                    long totalMem = info.totalMem;
                    // 64 MB below 3 GB of RAM, 96 MB below 6 GB, else 128 MB
                    RenreNo.bobSetMemoryLimit(totalMem < 3221225472L ? 67108864L
                            : totalMem < 6442450944L ? 100663296L : 134217728L);
                    RenreNo.bobSetGCPercent(50L);

                    PrefStore store = this.store;
                    // Tunnel events are delivered to this service's onTunnelEvent(String).
                    TunnelCallbacks callbacks = new TunnelCallbacks(this, store,
                            new ServiceCallback(1, this, BobVpnService.class, "onTunnelEvent",
                                    "onTunnelEvent(Ljava/lang/String;)V", 0, 0, 0));
                    String workPath = files.workDir.getPath();
                    String configPath = files.configFile.getPath();
                    tunnel = this.tunnel = RenreNo.newBobTunnel(callbacks, workPath, configPath);
                } catch (Throwable e) {
                    Log.e("BobTunnel", "the tunnel could not be made", e);
                    tunnel = null;
                }
            }
        }
        return tunnel;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        String action = (intent != null) ? intent.getAction() : null;

        // For the system's bind, VpnService's own binder is returned.
        if (Objects.equals(action, "android.net.VpnService")) {
            // The system binds with the VpnService action.
            return super.onBind(intent);
        }
        // Our own clients get our binder.
        return this.binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // files must exist first, because the store, the memory file and getTunnel all take their
        // paths from it.
        files = new AppFiles(getFilesDir());
        store = new PrefStore(files.storeDir);
        networkMemory = new PluginBridge(files.memoryFile);

        VpnNotifications notifications = new VpnNotifications(this, 1);
        NotificationChannel[] channels = new NotificationChannel[2];

        // The lasting state notification makes no sound and shows no badge; the stops channel has the default level.
        channels[0] = new NotificationChannel("vpn_state",
                getString(R.string.vpn_channel), NotificationManager.IMPORTANCE_LOW);
        NotificationChannel state = channels[0];
        state.setShowBadge(false);
        state.enableVibration(false);
        state.setSound(null, null);

        String prop = getString(R.string.vpn_stops_channel);
        channels[1] = new NotificationChannel("vpn_stops", prop, NotificationManager.IMPORTANCE_DEFAULT);
        List list = CollectionsKt.listOf(channels);
        notifications.notificationManager.createNotificationChannels(list);
        notifier = notifications;

        // Changes are delivered to onNetworkChanged on watchHandler, which is the watch thread.
        NetworkChangeRef changeRef = new NetworkChangeRef(0, this,
                BobVpnService.class, "onNetworkChanged",
                "onNetworkChanged()V", 0, 0, 1);
        networkMonitor = new NetworkMonitor(this, watchHandler, changeRef);

        SleepCallback sleepCallback = new SleepCallback(this, 1);
        powerMonitor = new PowerMonitor(this, watchHandler, sleepCallback);

        otherVpnMonitor = new DependencyContainer(this, mainHandler);

        // The first published state is "disconnected", carrying the stored other-VPN flag.
        boolean otherVpnOn = store.get("other_vpn").equals("1");
        TunnelStatus initial = status = new TunnelStatus("disconnected", null, null, null, otherVpnOn, 14);
        WidgetUpdater.updateAllWidgets(this, initial, unresponsive, false);
        TileRefresher.requestUpdate(this);
    }

    @Override
    public final void onDestroy() {
        // The order matters. The shutdown task is queued before shutdown() so that it still runs,
        // and up to 6 s are awaited before the stop executor and the watch thread are closed.
        // quitSafely still runs the task posted just before it.
        this.otherVpnMonitor.unregisterCallbacks();

        if (this.reconnectScheduled) {
            this.reconnectScheduled = false;
            this.mainHandler.removeCallbacks(this.reconnectTask);
        }

        if (this.phase != VpnPhase.IDLE) {
            this.tunnelExecutor.execute(new NotificationTask(this, 9));
        }

        this.tunnelExecutor.shutdown();

        try {
            this.tunnelExecutor.awaitTermination(6L, TimeUnit.SECONDS);
        } catch (Throwable throwable) {
        }

        this.stopExecutor.shutdown();
        this.watchHandler.post(new NotificationTask(this, 10));

        this.networkMonitor.unregisterCallbacks();
        this.watchThread.quitSafely();
        this.listeners.kill();
        super.onDestroy();
    }

    @Override
    public final void onRevoke() {
        // The work is posted to the main thread, so it runs in order with connect and
        // publishStatus.
        this.mainHandler.post(new NotificationTask(this, 8));
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        String connectAction = "app.beldazo.android.tunnel.CONNECT",
                defaultOrigin = "app",
                stopAction = "app.beldazo.android.tunnel.STOP";

        // stopServiceIfIdle passes this to stopSelfResult.
        this.lastStartId = startId;

        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            // Each case re-checks with equals, because a hash match alone does not prove which
            // action it is; a colliding action falls through to break.
            switch (action.hashCode()) {
                case 1323246729:
                    if (!action.equals(stopAction)) {
                        break;
                    }
                    String reason = intent.getStringExtra("reason");
                    if (reason == null) {
                        reason = defaultOrigin;
                    }
                    String detail = intent.getStringExtra("detail");
                    if (detail == null) {
                        detail = "";
                    }
                    // The StopTask is queued only when requestStop changed the phase. After
                    // onDestroy has shut the executor down, the rejection is swallowed and the
                    // task is not run.
                    if (this.requestStop(reason)) {
                        try {
                            ExecutorService executor = this.tunnelExecutor;
                            StopTask task = new StopTask(this, reason, detail, 0);
                            executor.execute(task);
                        } catch (RejectedExecutionException e) {
                        }
                    }
                    break;
                case -700396143:
                    if (!action.equals(VpnService.SERVICE_INTERFACE)) {
                        break;
                    }
                    this.connect("system", false);
                    break;
                case 174243555:
                    if (!action.equals(connectAction)) {
                        break;
                    }
                    String origin = intent.getStringExtra("origin");

                    if (origin == null) {
                        origin = defaultOrigin;
                    }
                    this.connect(origin, false);
                    break;
                default:
                    break;
            }
        } else {
            // A sticky restart comes without an intent.
            this.connect("restart", false);
        }
        return START_STICKY;
    }
}
