/*
 * Reconfigures a running tunnel after the set of excluded apps may have changed. It reads the app
 * list from the service's directory, falling back to an empty list if the read throws IOException.
 * If the list matches the last one applied, the tunnel only reloads, quietly or not depending on
 * the flag. Otherwise it builds a new VPN interface for the new list, moves the tunnel onto its
 * descriptor and then closes the old one. If the interface cannot be built, it logs and does a
 * plain reload.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.beldazo.android.tunnel.BobVpnService;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import renreNo.BobTunnel;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class VpnReconfigTask implements Callable {
    public final BobVpnService service;
    public final boolean quietReload;

    public VpnReconfigTask(BobVpnService service, boolean quietReload) {
        this.service = service;
        this.quietReload = quietReload;
    }

    @Override
    public final Object call() {
        BobVpnService service = this.service;
        boolean quietReload = this.quietReload;
        BobTunnel tunnel = service.tunnel;
        // Does nothing when there is no tunnel or it is not running; the result is the unit value
        // in every case.
        if (tunnel != null && tunnel.running()) {
            AppFiles files = service.files;
            ParcelFileDescriptor newDescriptor = null;
            if (files == null) {
                Intrinsics.throwUninitializedPropertyAccessException("files");
                throw null;
            }
            File appsFile = files.appsFile;
            List apps;
            try {
                // reading the entries may throw an IOException it does not declare
                if (false) {
                    throw (IOException) null;
                }
                apps = FilesKt.readLines(appsFile, Charsets.UTF_8);
            } catch (IOException e) {
                // A failed read counts as an empty list, which then differs from any non-empty
                // last list and forces a rebuild.
                apps = CollectionsKt.emptyList();
            }
            // Comparison uses List.equals, so the same apps in a different order count as a
            // change.
            if (apps.equals(service.excludedApps)) {
                if (quietReload) {
                    tunnel.reloadWhenQuiet();
                } else {
                    tunnel.reload();
                }
            } else {
                String change = "\u00ab\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0431\u0435\u0437 VPN\u00bb changed ("
                        + apps.size() + " apps)";
                try {
                    // Any exception from building or establishing is logged, and the descriptor
                    // stays null, which leads to the fallback below.
                    newDescriptor = service.newInterfaceBuilder(apps).establish();
                } catch (Exception e) {
                    Log.e("BobTunnel", "establish failed", e);
                }
                if (newDescriptor == null) {
                    tunnel.log("service: the VPN's interface could not be made anew (" + change
                            + "), \u00ab\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0431\u0435\u0437 VPN\u00bb wait");
                    // excludedApps is left unchanged here, so the next call sees the difference again
                    // and retries the rebuild.
                    tunnel.reload();
                } else {
                    tunnel.log("service: " + change + ": the VPN's interface made anew");
                    ParcelFileDescriptor oldDescriptor = service.tunFd;
                    // The new descriptor and app list are recorded before the tunnel switches, so
                    // the service's state already matches the new interface.
                    service.tunFd = newDescriptor;
                    service.excludedApps = apps;
                    try {
                        tunnel.reloadOnTun(newDescriptor.getFd());
                    } finally {
                        // The old descriptor is closed in finally, so it is released even when
                        // reloadOnTun throws; errors from close are ignored.
                        if (oldDescriptor != null) {
                            try {
                                oldDescriptor.close();
                            } catch (Throwable e) {}
                        }
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
