// Records in the network memory what worked on a kind of network (stop queue, from the tunnel's "worked" event).
package unnamed;

import android.util.Log;

import app.beldazo.android.tunnel.BobVpnService;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * networks/memory.json (BobVpnService.networkMemory) holds one entry per network kind:
 * {"wifi":{"at":epoch s,"asn":n,"host":s,"key":s},"cellular":{...}}; "asn" is left out when the
 * tunnel gave none. The UI reads the entry of the current network's kind (PluginBridge.isRecent
 * checks "at").
 */
public final class WorkedTask implements Runnable {
    public final BobVpnService service;
    public final String kind;
    public final Long asn;
    public final String host;
    public final String key;

    public WorkedTask(BobVpnService service, String kind, Long asn, String host, String key) {
        this.service = service;
        this.kind = kind;
        this.asn = asn;
        this.host = host;
        this.key = key;
    }

    @Override
    public void run() {
        PluginBridge memory = service.networkMemory;
        try {
            // As in OperatorTask: TaskRunner 2 writes the file back since this returns true.
            memory.withFileLock(() -> new TaskRunner(2, memory, (Function1<JSONObject, Boolean>) json -> {
                try {
                    json.put(kind, new JSONObject().put("at", System.currentTimeMillis() / 1000L)
                            .put("asn", asn).put("host", host).put("key", key));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }).get());
        } catch (Exception e) {
            Log.w("BobTunnel", "network memory not written", e);
        }
    }
}
