// The tunnel learnt the operator (ASN) of the current network (stop queue, from its "operator" event).
package unnamed;

import android.util.Log;

import app.beldazo.android.tunnel.BobVpnService;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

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
        PluginBridge memory = service.storage;
        try {
            memory.withFileLock(() -> {
                JSONObject json = memory.readConfigJson();
                JSONObject entry = json.optJSONObject(kind);
                if (entry != null && entry.has("asn") && entry.optLong("asn") != asn) {
                    json.remove(kind);
                    FilesKt.writeText((File) memory.primary, json.toString(), Charsets.UTF_8);
                }
                return null;
            });
        } catch (Exception e) {
            Log.w("BobTunnel", "network memory not written", e);
        }
    }
}
