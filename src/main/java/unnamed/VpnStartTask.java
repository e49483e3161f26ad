/*
 * Carries out a VPN start in two steps. Mode 0 checks the tunnel, VPN permission and backend
 * consent, establishes the interface with the saved app list and starts the tunnel on its
 * descriptor. It records a StartResult and always posts a mode 1 task with that result to the
 * service's main handler. Mode 1 counts failed automatic starts, may notify that the VPN stopped,
 * and moves the service out of STARTING, either to RUNNING or to IDLE followed by a queued connect
 * or a stop. force and retry pass unchanged from the first step to the second.
 */
package unnamed;

import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.beldazo.android.tunnel.BobVpnService;

import java.io.File;
import java.util.List;

import renreNo.BobTunnel;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class VpnStartTask implements Runnable {
    public final int mode;
    public final Object arg;
    public final boolean force;
    public final boolean retry;
    public final BobVpnService service;

    /**
     * arg is the origin string for mode 0 and the StartResult for mode 1.
     */
    public VpnStartTask(BobVpnService bobVpnService, Object arg, boolean force, boolean retry, int mode) {
        this.mode = mode;
        this.service = bobVpnService;
        this.arg = arg;
        this.force = force;
        this.retry = retry;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Stays FAILED unless a later branch sets DECLINED or STARTED, so every early
                // error reaches the follow-up task as a failure.
                StartResult result = StartResult.FAILED;
                BobVpnService bobVpnService = this.service;
                String origin = (String) this.arg;
                boolean force = this.force;
                boolean retry = this.retry;
                BobTunnel tunnel = bobVpnService.getTunnel();
                Handler handler = bobVpnService.mainHandler;
                if (tunnel == null) {
                    bobVpnService.reportError("The VPN could not be started on this phone");
                } else if (VpnService.prepare(bobVpnService) != null) {
                    bobVpnService.reportError("VPN permission was not granted");
                } else if (force || !Intrinsics.areEqual(tunnel.mayReturn(3000L), "no")) {
                    NetworkMonitor networkMonitor = bobVpnService.networkMonitor;
                    if (networkMonitor != null) {
                        // Callbacks are registered before the interface exists; each failure path
                        // below unregisters them again.
                        networkMonitor.registerCallbacks();
                        AppFiles appFiles = bobVpnService.files;
                        if (appFiles != null) {
                            File file = appFiles.appsFile;
                            file.getClass();
                            List list;
                            try {
                                // A missing or unreadable apps file falls back to an empty list,
                                // so the start proceeds with no excluded apps.
                                list = FilesKt.readLines(file, Charsets.UTF_8);
                            } catch (Exception e) {
                                list = CollectionsKt.emptyList();
                            }
                            ParcelFileDescriptor parcelFileDescriptor;
                            try {
                                // establish may return null or throw; both lead to the same
                                // cleanup below.
                                parcelFileDescriptor = bobVpnService.newInterfaceBuilder(list).establish();
                            } catch (Exception e) {
                                Log.e("BobTunnel", "establish failed", e);
                                parcelFileDescriptor = null;
                            }
                            if (parcelFileDescriptor == null) {
                                NetworkMonitor networkMonitor2 = bobVpnService.networkMonitor;
                                if (networkMonitor2 != null) {
                                    networkMonitor2.unregisterCallbacks();
                                    bobVpnService.reportError("The system did not open the VPN");
                                } else {
                                    // An unset networks property throws
                                    // UninitializedPropertyAccessException, so the throw null
                                    // after it is never reached.
                                    Intrinsics.throwUninitializedPropertyAccessException("networks");
                                    throw null;
                                }
                            } else {
                                // The descriptor is stored before tunnel.start so the catch below
                                // can close it through tunFd.
                                bobVpnService.tunFd = parcelFileDescriptor;
                                bobVpnService.excludedApps = list;
                                try {
                                    long fd = parcelFileDescriptor.getFd();
                                    NetworkMonitor networkMonitor3 = bobVpnService.networkMonitor;
                                    if (networkMonitor3 != null) {
                                        // Starts the tunnel on the raw descriptor number with the
                                        // current network snapshot and the origin.
                                        tunnel.start(fd, networkMonitor3.snapshotJson(), origin);
                                        // Adds a note only when apps are excluded; for example,
                                        // three lines give ", 3 apps past the VPN".
                                        String excludedNote = list.isEmpty() ? "" : ", " + list.size() + " apps past the VPN";
                                        tunnel.log("service: started (" + origin + "), Android " + Build.VERSION.RELEASE + ", API " + Build.VERSION.SDK_INT + excludedNote);
                                        bobVpnService.watchHandler.post(new NotificationTask(bobVpnService, 6));
                                        // STARTED is set only after start and logging finish
                                        // without an exception.
                                        result = StartResult.STARTED;
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("networks");
                                        throw null;
                                    }
                                } catch (Exception e) {
                                    PrefStore prefStore = bobVpnService.store;
                                    if (prefStore != null) {
                                        String message = e.getMessage();
                                        // reportError stores it and publishes it, as on the other failed paths.
                                        bobVpnService.reportError(message != null ? message : "");
                                        try {
                                            ParcelFileDescriptor parcelFileDescriptor2 = bobVpnService.tunFd;
                                            if (parcelFileDescriptor2 != null) {
                                                parcelFileDescriptor2.close();
                                            }
                                        } catch (Throwable ignored) {
                                        }
                                        bobVpnService.tunFd = null;
                                        NetworkMonitor networkMonitor4 = bobVpnService.networkMonitor;
                                        if (networkMonitor4 != null) {
                                            networkMonitor4.unregisterCallbacks();
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("networks");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("store");
                                        throw null;
                                    }
                                }
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("files");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("networks");
                        throw null;
                    }
                } else {
                    PrefStore prefStore2 = bobVpnService.store;
                    if (prefStore2 != null) {
                        // A declined start is recorded against the origin, and a notification task
                        // is posted instead of an error.
                        NotBroughtBackReporter.reportNotBroughtBack(prefStore2, origin, "the backend says it stays off");
                        handler.post(new NotificationTask(bobVpnService, 5));
                        result = StartResult.DECLINED;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                }
                // The result is handed to the main handler in every outcome, so phase changes run
                // on that handler's thread.
                handler.post(new VpnStartTask(bobVpnService, result, force, retry, 1));
                return;
            }
            default: {
                StartResult started = StartResult.STARTED;
                StartResult failed = StartResult.FAILED;
                BobVpnService bobVpnService2 = this.service;
                StartResult result = (StartResult) this.arg;
                boolean force = this.force;
                boolean retry = this.retry;
                // Only a failed start without force counts; a stored value that does not parse
                // counts as 0, so "2" becomes "3" and the first failure stores "1".
                if (!force && result == failed) {
                    PrefStore prefStore3 = bobVpnService2.store;
                    if (prefStore3 != null) {
                        Integer parseIntOrNull = StringsKt.toIntOrNull(prefStore3.get("auto_failures"));
                        int intValue = (parseIntOrNull != null ? parseIntOrNull.intValue() : 0) + 1;
                        PrefStore prefStore4 = bobVpnService2.store;
                        if (prefStore4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        prefStore4.put("auto_failures", String.valueOf(intValue));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                }
                // Notifies a stop when a retry did not start, DECLINED included, or when a
                // non-forced start failed, and only while vpn_wanted is "1".
                if ((retry && result != started) || (!force && result == failed)) {
                    PrefStore prefStore5 = bobVpnService2.store;
                    if (prefStore5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    if (prefStore5.get("vpn_wanted").equals("1")) {
                        bobVpnService2.notifyStopped();
                    }
                }
                // Phase changes apply only to a start still marked STARTING; in any other phase
                // the result leaves the phase as it is.
                if (bobVpnService2.phase == VpnPhase.STARTING) {
                    String pendingOrigin = bobVpnService2.pendingOrigin;
                    // The queued origin is taken and cleared before branching, so it is replayed
                    // at most once.
                    bobVpnService2.pendingOrigin = null;
                    if (result == started) {
                        bobVpnService2.phase = VpnPhase.RUNNING;
                        bobVpnService2.updateProcessSummary();
                        return;
                    }
                    bobVpnService2.phase = VpnPhase.IDLE;
                    // A queued origin is connected now with force false; with none queued, the
                    // service is stopped if idle.
                    if (pendingOrigin != null) {
                        bobVpnService2.connect(pendingOrigin, false);
                        return;
                    } else {
                        bobVpnService2.stopServiceIfIdle();
                        return;
                    }
                }
                return;
            }
        }
    }
}
