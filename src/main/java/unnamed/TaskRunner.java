/*
 * Dispatches on kind. Kinds 0 and 1 read or write Block Store bytes through a lazily created
 * client, and kind 2 rewrites a JSON config file through a callback. Any other kind decides how
 * the VPN should start. target and argument are cast according to kind, so callers must pair them
 * correctly. The result is a Block Store task, Unit, or a StartDecision, returned as Object.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.blockstore.BlockstoreClient;
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest;
import com.google.android.gms.auth.blockstore.StoreBytesData;

import java.io.File;
import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

import org.json.JSONObject;

/*
 * Runs one of several small tasks, selected by kind, on the two captured values.
 */
public final class TaskRunner {

    /**
     * Selects the branch in get(), and every value other than 0, 1 and 2 runs the start-decision
     * branch.
     */
    public final int kind;
    /**
     * For kinds 0 to 2 this is a PluginBridge, and for any other kind it is a Context.
     */
    public final Object target;
    /**
     * This is a RetrieveBytesRequest for kind 0, a StoreBytesData for 1, a Function1 returning
     * Boolean for 2, and a PrefStore otherwise.
     */
    public final Object argument;

    public TaskRunner(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * A target or argument of the wrong type for its kind fails at the cast with
     * ClassCastException.
     */
    public final Object get() {
        int kind = this.kind;
        // Set only by the network scan in the default branch, when a matching VPN network is
        // found.
        boolean otherVpn = false;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 0: {
                PluginBridge blockStore = (PluginBridge) target;
                RetrieveBytesRequest request = (RetrieveBytesRequest) argument;
                // The lazy client is resolved on every call. Cases 0 and 1 differ only in the
                // Block Store call they make.
                BlockstoreClient client = (BlockstoreClient) ((Lazy) blockStore.secondary).getValue();
                return client.retrieveBytes(request);
            }
            case 1: {
                PluginBridge blockStore = (PluginBridge) target;
                StoreBytesData data = (StoreBytesData) argument;
                BlockstoreClient client = (BlockstoreClient) ((Lazy) blockStore.secondary).getValue();
                return client.storeBytes(data);
            }
            case 2: {
                PluginBridge config = (PluginBridge) target;
                Function1 update = (Function1) argument;
                // The update receives the file's JSON and may change it in place. The changed
                // object is what gets written.
                JSONObject json = config.readConfigJson();
                // Only persist the JSON when the update reports a change
                if ((Boolean) update.invoke(json)) {
                    // primary is the config file itself, and writeBytes replaces its whole
                    // contents with the UTF-8 JSON text.
                    File file = (File) config.primary;
                    String jsonText = json.toString();
                    byte[] bytes = jsonText.getBytes(Charsets.UTF_8);
                    FilesKt.writeBytes(file, bytes);
                }
                return Unit.INSTANCE;
            }
            default: {
                Context context = (Context) target;
                PrefStore settings = (PrefStore) argument;
                // Only the exact string "1" counts as wanted.
                boolean wanted = settings.get("vpn_wanted").equals("1");
                // The person stopped the app (force stop or the task manager) when its last exit
                // says so; Android records exits from API 30.
                Function0<Boolean> stoppedCheck = () -> {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        return false;
                    }
                    List<ApplicationExitInfo> exits = context.getSystemService(ActivityManager.class)
                            .getHistoricalProcessExitReasons(context.getPackageName(), 0, 1);
                    // Only the newest recorded exit is read, since the limit is 1, and an empty
                    // history counts as not stopped.
                    return !exits.isEmpty() && exits.get(0).getReason() == ApplicationExitInfo.REASON_USER_REQUESTED;
                };
                StartDecision decision;
                // The checks run in order: not wanted gives OFF, a stop by the person gives
                // STOPPED_BY_PERSON, another app's VPN gives OTHER_VPN, and then VPN consent
                // decides between START and NOT_OURS.
                if (!wanted) {
                    decision = StartDecision.OFF;
                } else {
                    if (!stoppedCheck.invoke()) {
                        new Handler(Looper.getMainLooper());
                        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
                        new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_VPN).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build();
                        Network[] allNetworks = connectivityManager.getAllNetworks();
                        // Look for a VPN network owned by another app
                        for (Network network : allNetworks) {
                            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                            int sdk = Build.VERSION.SDK_INT;
                            // From API 30 the owner UID check leaves this app's own VPN out. On
                            // older versions any network with a VPN transport counts, including
                            // this app's.
                            if (sdk >= 30
                                    ? networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                    && networkCapabilities.getOwnerUid() != android.os.Process.myUid()
                                    : networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                                otherVpn = true;
                                break;
                            }
                        }
                        if (otherVpn) {
                            return StartDecision.OTHER_VPN;
                        }
                        // VpnService.prepare returns null when this app already holds VPN consent,
                        // so START is chosen only when no consent dialog is needed.
                        return VpnService.prepare(context) == null ? StartDecision.START : StartDecision.NOT_OURS;
                    }
                    decision = StartDecision.STOPPED_BY_PERSON;
                }
                return decision;
            }
        }
    }
}
