/*
 * Executes one piece of work against a BobVpnService, picked by the type given at construction.
 * Type 0 calls requestStop("app") and, only if that returns true, queues a StopTask on
 * tunnelExecutor that carries the payload. Type 1 routes on the JSON "type" field. Some of its
 * cases set service fields and call publishStatus, others queue WorkedTask, OperatorTask or
 * NotificationTask on stopExecutor, and "end" records the error, chooses a retry delay and queues
 * a stop. Any other type publishes what currentStatus builds from the payload. A parse failure or
 * a rejected StopTask is dropped.
 */
package unnamed;

import android.os.Build;

import app.beldazo.android.tunnel.BobVpnService;

import java.util.concurrent.RejectedExecutionException;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work posted to the VPN service: a stop request (type 0), a JSON message from the
 * tunnel (type 1) or a status update built from the payload (any other type).
 */
public final class TunnelMessageTask implements Runnable {

    public final int type;

    public final BobVpnService service;

    public final String payload;

    public TunnelMessageTask(BobVpnService bobVpnService, String string, int n) {
        this.type = n;
        this.service = bobVpnService;
        this.payload = string;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                BobVpnService bobVpnService = this.service;
                String string = this.payload;
                // When requestStop returns false, no StopTask is queued.
                if (bobVpnService.requestStop("app")) {
                    try {
                        bobVpnService.tunnelExecutor.execute(new StopTask(bobVpnService, "app", string, 0));
                    }
                    catch (RejectedExecutionException rejectedExecutionException) {
                        // Ignored when the executor no longer accepts tasks.
                    }
                }
                return;
            }
            case 1: {
                BobVpnService bobVpnService = this.service;
                String string = this.payload;
                JSONObject message;
                try {
                    message = new JSONObject(string);
                }
                catch (JSONException e) {
                    // Malformed JSON ends the task without any status change.
                    return;
                }
                // optString gives "" for a missing "type", which matches no case and ends the
                // task.
                String messageType = message.optString("type");
                if (messageType != null) {
                    // lockdown starts true and is cleared only in the "end" case; retryDelay stays
                    // null unless that case picks a delay.
                    boolean lockdown = true;
                    Long retryDelay = null;
                    switch (messageType) {
                        case "worked": {
                            String kind = message.optString("kind");
                            // isNull is true for a missing or JSON-null "asn", which gives a null
                            // asn; otherwise optLong reads it, with 0 for non-numeric text.
                            Long asn = !message.isNull("asn") ? Long.valueOf(message.optLong("asn")) : null;
                            String host = message.optString("host");
                            String key = message.optString("key");
                            // A WorkedTask needs both kind and host to be non-empty; key may be
                            // empty and asn may be null.
                            if (kind.length() > 0) {
                                if (host.length() > 0) {
                                    bobVpnService.stopExecutor.execute(new WorkedTask(bobVpnService, kind, asn, host, key));
                                }
                            }
                            break;
                        }
                        case "operator": {
                            String kind = message.optString("kind");
                            // A missing or non-numeric "asn" becomes 0 here, unlike the nullable
                            // asn in "worked".
                            long asn = message.optLong("asn");
                            if (kind.length() > 0) {
                                bobVpnService.stopExecutor.execute(new OperatorTask(bobVpnService, kind, asn));
                            }
                            break;
                        }
                        case "answered":
                            bobVpnService.answered = true;
                            bobVpnService.publishStatus();
                            break;
                        case "end": {
                            String reason = message.optString("reason");
                            // areEqual is null-safe, and only the exact reason "expired" counts.
                            boolean expired = Intrinsics.areEqual(reason, "expired");
                            String error = message.optString("error");
                            // An empty "error" gets a default message that depends on expiry.
                            if (error.length() == 0) {
                                error = expired ? "The subscription has ended" : "The tunnel stopped";
                            }
                            // Every "end" stores the message as last_error before any stop
                            // decision is made.
                            bobVpnService.store.put("last_error", error);
                            // stopRequested is true only while phase is STOPPING and vpn_wanted is
                            // not "1"; it suppresses both the cached status and the stopped notice
                            // below.
                            boolean stopRequested = bobVpnService.phase == VpnPhase.STOPPING
                                    && !bobVpnService.store.get("vpn_wanted").equals("1");
                            if (expired) {
                                // Expiry clears vpn_wanted by storing an empty string.
                                bobVpnService.store.put("vpn_wanted", "");
                            }
                            if (!stopRequested) {
                                bobVpnService.cachedStatus = new TunnelStatus("disconnected", null, error, expired ? "expired" : "stopped", false, 18);
                            }
                            // Reset the failure count if the last connection was made at least ten minutes ago.
                            int failures = bobVpnService.failureCount;
                            Long since = bobVpnService.status.since;
                            long now = System.currentTimeMillis();
                            // Example: a since value 700000 ms before now gives 700000 >= 600000,
                            // so the count resets to 0. A value 300000 ms before now keeps the
                            // count, and a null since always keeps it.
                            bobVpnService.failureCount = since != null && now - since.longValue() >= 600000L ? 0 : failures;
                            // While the phase is STOPPING no delay is picked, so retryDelay stays
                            // null.
                            if (bobVpnService.phase != VpnPhase.STOPPING) {
                                // The SDK check comes first, so isLockdownEnabled is called only
                                // on API 29 or higher; below that, lockdown is false.
                                if (Build.VERSION.SDK_INT < 29 || !bobVpnService.isLockdownEnabled()) {
                                    lockdown = false;
                                }
                                boolean autoReconnectOff = bobVpnService.store.get("auto_reconnect").equals("0");
                                int attempt = bobVpnService.failureCount;
                                // Retry only under lockdown, unless the subscription expired or auto-reconnect is off.
                                if (lockdown && !expired && !autoReconnectOff) {
                                    long[] delays = ReconnectDelays.RECONNECT_DELAYS;
                                    // Only failure counts 0, 1 and 2 get a delay, read from that
                                    // index; at 3 or more, retryDelay stays null. For example, a
                                    // count of 1 uses RECONNECT_DELAYS[1].
                                    if (attempt >= 0 && attempt < 3) {
                                        retryDelay = delays[attempt];
                                    }
                                }
                            }
                            // This is assigned on every "end", so a null here clears any earlier
                            // pending retry.
                            bobVpnService.pendingRetry = retryDelay;
                            // notifyStopped runs only when the stop was not requested, the
                            // subscription did not expire and no retry is scheduled.
                            if (!stopRequested && !expired && retryDelay == null) {
                                bobVpnService.notifyStopped();
                            }
                            // The stop goes through requestStop as in type 0, but with empty text
                            // for both the source and the payload.
                            if (bobVpnService.requestStop("")) {
                                try {
                                    bobVpnService.tunnelExecutor.execute(new StopTask(bobVpnService, "", "", 0));
                                }
                                catch (RejectedExecutionException e) {
                                    // Ignored when the executor no longer accepts tasks.
                                }
                            }
                            break;
                        }
                        case "state": {
                            String status = message.optString("status");
                            if (status != null) {
                                switch (status) {
                                    case "disconnected": {
                                        String error = message.optString("error");
                                        // An empty error is passed as null.
                                        bobVpnService.publishStatus(bobVpnService.currentStatus(error.length() > 0 ? error : null));
                                        break;
                                    }
                                    case "connected": {
                                        long since = message.optLong("since");
                                        // A missing, zero or negative "since" becomes null.
                                        Long connectedSince = since > 0L ? Long.valueOf(since) : null;
                                        bobVpnService.publishStatus(new TunnelStatus("connected", connectedSince, null, null, false, 28));
                                        // Once connected, a NotificationTask is queued on
                                        // stopExecutor after the status is published.
                                        bobVpnService.stopExecutor.execute(new NotificationTask(bobVpnService, 7));
                                        break;
                                    }
                                    case "reasserting":
                                        // The current status is copied with only the state text
                                        // changed; "reasserting" and "disconnecting" share this
                                        // form.
                                        bobVpnService.publishStatus(TunnelStatus.copy(bobVpnService.status, "reasserting", null, null, 30));
                                        break;
                                    case "disconnecting":
                                        bobVpnService.publishStatus(TunnelStatus.copy(bobVpnService.status, "disconnecting", null, null, 30));
                                        break;
                                    // Unknown status values publish nothing.
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        case "whiteLists":
                            // A missing "on" reads as false, and the same default applies to
                            // "down" below.
                            bobVpnService.restricted = message.optBoolean("on");
                            bobVpnService.publishStatus();
                            break;
                        case "linkDown":
                            bobVpnService.unresponsive = message.optBoolean("down");
                            bobVpnService.publishStatus();
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            default: {
                BobVpnService bobVpnService = this.service;
                String t = this.payload;
                // This is the same currentStatus call that the "disconnected" state uses, with the
                // payload in place of the JSON error, but an empty payload is passed as it is
                // rather than as null.
                bobVpnService.publishStatus(bobVpnService.currentStatus(t));
                return;
            }
        }
    }
}
