// The tunnel learnt the operator (ASN) of the current network (stop queue, from its "operator" event).
package unnamed;

import android.util.Log;

import app.beldazo.android.tunnel.BobVpnService;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/** What the network memory (see WorkedTask) keeps for this kind of network under another operator is forgotten. */
public final class OperatorTask implements Runnable {
    public final BobVpnService service;
    public final String kind;
    public final long asn;

    public OperatorTask(BobVpnService service, String kind, long asn) {
        this.service = service;
        this.kind = kind;
        this.asn = asn;
    }

    @Override
    public void run() {
        PluginBridge memory = service.networkMemory;
        try {
            // TaskRunner 2: the locked read-modify-write of the file; it is written when this returns true.
            memory.withFileLock(() -> new TaskRunner(2, memory, (Function1<JSONObject, Boolean>) json -> {
                JSONObject entry = json.optJSONObject(kind);
                boolean stale = entry != null && entry.has("asn") && entry.optLong("asn") != asn;
                if (stale) {
                    json.remove(kind);
                }
                return stale;
            }).get());
        } catch (Exception e) {
            Log.w("BobTunnel", "network memory not written", e);
        }
    }
}
