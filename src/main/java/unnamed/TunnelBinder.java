/*
 * Server side of the tunnel IPC interface. onTransact unpacks transaction codes 1 to 3 into
 * command, registerListener and unregisterListener on the bound service. Commands arrive as JSON
 * text: some are handled by the service on its main handler or tunnel executor, and the rest are
 * forwarded to the tunnel. Each command reply is a JSON string, built by resultJson or returned by
 * the tunnel. Registering a listener adds it to the service's list and posts a ListenerReplay to
 * the main handler.
 */
package unnamed;

import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.beldazo.android.tunnel.BobVpnService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import renreNo.BobTunnel;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Binder stub of the tunnel service interface: commands, listener registration.
 */
public final class TunnelBinder extends Binder implements TunnelInterface {
    public static final int DEFAULT_VALUE = 0;
    public final BobVpnService service;

    public TunnelBinder(BobVpnService service) {
        super();
        this.service = service;
        // Attaching the descriptor lets queryLocalInterface return this object to in-process
        // callers, so those calls skip parcel marshalling.
        attachInterface(this, "app.beldazo.android.tunnel.ITunnel");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void registerListener(StatusCallback statusCallback) {
        BobVpnService service = this.service;
        // The listener is registered first, and the replay runs later on the main thread, so this
        // call returns without waiting for the replay.
        service.listeners.register(statusCallback);
        service.mainHandler.post(new ListenerReplay(this, statusCallback, service));
    }

    @Override
    public final void unregisterListener(StatusCallback statusCallback) {
        service.listeners.unregister(statusCallback);
    }

    @Override
    public final String command(String str) {
        try {
            BobVpnService service = this.service;
            // Only callers running under this app's own UID may issue commands. Any other caller
            // gets a failure reply, not an exception.
            if (Binder.getCallingUid() != android.os.Process.myUid()) {
                return BobVpnService.resultJson("not allowed", false);
            }
            JSONObject request;
            try {
                request = new JSONObject(str);
            } catch (JSONException e) {
                return BobVpnService.resultJson("invalid request", false);
            }
            // optString returns an empty string for a missing key, and that matches no case, so
            // the request falls through to the tunnel.
            String cmd = request.optString("cmd");
            if (cmd != null) {
                switch (cmd) {
                    case "surfaces": {
                        // A missing linkDown reads as false.
                        boolean linkDown = request.optBoolean("linkDown");
                        // The change is applied asynchronously on the main handler, while success
                        // is reported immediately.
                        service.mainHandler.post(new LinkStateRunnable(service, linkDown));
                        return BobVpnService.resultJson(null, true);
                    }
                    case "reload": {
                        boolean quiet = request.optBoolean("quiet");
                        // Outside STARTING and RUNNING there is nothing to reconfigure, and the
                        // reply still reports success.
                        if (service.phase != VpnPhase.STARTING && service.phase != VpnPhase.RUNNING) {
                            return BobVpnService.resultJson(null, true);
                        }
                        try {
                            // The binder thread blocks for up to 30 seconds while the tunnel
                            // executor runs the reconfiguration. Each failure type maps to its own
                            // error reply, and InterruptedException escapes through the outer
                            // catch.
                            service.tunnelExecutor.submit(new VpnReconfigTask(service, quiet)).get(30L, TimeUnit.SECONDS);
                            return BobVpnService.resultJson(null, true);
                        } catch (ExecutionException e) {
                            Throwable cause = e.getCause();
                            String message;
                            // Falls back to a fixed message when the task's exception, or its
                            // message, is absent.
                            if (cause == null || (message = cause.getMessage()) == null) {
                                message = "reload failed";
                            }
                            return BobVpnService.resultJson(message, false);
                        } catch (TimeoutException e) {
                            return BobVpnService.resultJson("reload timed out", false);
                        } catch (RejectedExecutionException e) {
                            return BobVpnService.resultJson("the service is stopping", false);
                        }
                    }
                    case "diagnostics": {
                        JSONObject diagnostics = new JSONObject().put("ok", true);
                        // isAlwaysOn and isLockdownEnabled exist only from API 29, so older
                        // devices get an object holding just ok.
                        if (Build.VERSION.SDK_INT >= 29) {
                            diagnostics.put("alwaysOn", service.isAlwaysOn());
                            diagnostics.put("lockdown", service.isLockdownEnabled());
                        }
                        return diagnostics.toString();
                    }
                    case "stop": {
                        String reason = request.optString("reason");
                        // A reason of "app" is treated as no reason, and both become an empty
                        // string before the stop is posted.
                        if (Intrinsics.areEqual(reason, "app")) {
                            reason = null;
                        }
                        String stopReason = reason == null ? "" : reason;
                        service.mainHandler.post(new TunnelMessageTask(service, stopReason, 0));
                        return BobVpnService.resultJson(null, true);
                    }
                    case "stats": {
                        BobTunnel tunnel = service.tunnel;
                        if (tunnel != null) {
                            // The whole request text, not only cmd, is passed to the tunnel, and a
                            // null result counts as not running.
                            String result = tunnel.command(str);
                            if (result != null) {
                                return result;
                            }
                        }
                        return BobVpnService.resultJson("the tunnel is not running", false);
                    }
                    case "notificationsAllowed": {
                        service.mainHandler.post(new NotificationTask(service, 2));
                        return BobVpnService.resultJson(null, true);
                    }
                    default:
                        break;
                }
            }
            // Everything else goes to the tunnel itself
            BobTunnel tunnel = service.getTunnel();
            if (tunnel != null) {
                String result = tunnel.command(str);
                if (result != null) {
                    return result;
                }
            }
            return BobVpnService.resultJson("the tunnel is not available", false);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves this method unchanged and unwrapped.
            throw TunnelBinder.<RuntimeException>rethrow(thrown);
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only user call codes are checked against the interface token, so system codes such as
        // INTERFACE_TRANSACTION skip the check.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("app.beldazo.android.tunnel.ITunnel");
        }
        // The interface descriptor query is answered without reading any arguments.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("app.beldazo.android.tunnel.ITunnel");
            return true;
        }
        // Code 1 is command, 2 is registerListener and 3 is unregisterListener. Any other code
        // goes to Binder's default handling.
        if (code != 1) {
            StatusCallback statusCallback = null;
            StatusCallbackProxy proxy;
            if (code != 2) {
                if (code != 3) {
                    return super.onTransact(code, data, reply, flags);
                }
                // A null binder leaves statusCallback null, and that null is passed on to
                // unregisterListener.
                IBinder binder = data.readStrongBinder();
                if (binder != null) {
                    // A listener in the same process is used directly, while a remote one is
                    // wrapped in a proxy that holds its binder.
                    IInterface local = binder.queryLocalInterface("app.beldazo.android.tunnel.ITunnelListener");
                    if (local != null && local instanceof StatusCallback) {
                        statusCallback = (StatusCallback) local;
                    } else {
                        proxy = new StatusCallbackProxy();
                        statusCallback = proxy;
                        proxy.remote = binder;
                    }
                }
                unregisterListener(statusCallback);
                reply.writeNoException();
                return true;
            }
            // Code 2 resolves the listener binder exactly as code 3 does, then registers it.
            IBinder binder = data.readStrongBinder();
            if (binder != null) {
                IInterface local = binder.queryLocalInterface("app.beldazo.android.tunnel.ITunnelListener");
                if (local != null && local instanceof StatusCallback) {
                    statusCallback = (StatusCallback) local;
                } else {
                    proxy = new StatusCallbackProxy();
                    statusCallback = proxy;
                    proxy.remote = binder;
                }
            }
            registerListener(statusCallback);
            reply.writeNoException();
            return true;
        }
        // The reply holds the no-exception header first and then the result string, and a reader
        // must take them in that order.
        String result = command(data.readString());
        reply.writeNoException();
        reply.writeString(result);
        return true;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable itself is thrown. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
