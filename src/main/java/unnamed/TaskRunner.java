package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.beldazo.android.tunnel.TunnelStartReceiver;

import java.io.File;

import org.json.JSONObject;

/*
 * Runs one of several small tasks, selected by kind, on the two captured values.
 */
public final class TaskRunner implements ValueProvider {

    /**
     * Selects the task in get(): 0 and 1 issue API calls, 2 updates the config file, and any other
     * value runs the tunnel start decision.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunner(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object get() {
        int kind = this.kind;
        boolean otherVpn = false;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 0: {
                TunnelConfig config = (TunnelConfig) target;
                ResultListener listener = (ResultListener) argument;
                // The lazy client is resolved on every call. Cases 0 and 1 differ only in
                // features, runner, method key and the first execute argument.
                ApiClient client = (ApiClient) ((LazyValue) config.lazyClient).getValue();
                ApiCallBuilder builder = ApiCallBuilder.builder();
                builder.features = new Feature[]{Features.FEATURE_STATE};
                builder.runner = new ActionRunner(client, listener);
                builder.autoResolveMissingFeatures = false;
                builder.methodKey = 1668;
                ApiTask task = client.execute(0, builder.build());
                return task;
            }
            case 1: {
                TunnelConfig config = (TunnelConfig) target;
                Listener listener = (Listener) argument;
                ApiClient client = (ApiClient) ((LazyValue) config.lazyClient).getValue();
                ApiCallBuilder builder = ApiCallBuilder.builder();
                builder.features = new Feature[]{Features.FEATURE_LISTENER, Features.FEATURE_CONFIG};
                builder.runner = new ListenerCallback(client, listener);
                builder.methodKey = 1645;
                builder.autoResolveMissingFeatures = false;
                ApiTask task = client.execute(1, builder.build());
                return task;
            }
            case 2: {
                TunnelConfig config = (TunnelConfig) target;
                UnaryFunction update = (UnaryFunction) argument;
                // The update receives the config's JSON and may change it in place. The changed
                // object is what gets written.
                JSONObject json = config.toJson();
                // Only persist the config when the update reports a change
                if ((Boolean) update.invoke(json)) {
                    File file = (File) config.file;
                    String jsonText = json.toString();
                    byte[] bytes = jsonText.getBytes(Encodings.UTF8);
                    FileOps.fs_write_all(file, bytes);
                }
                return Done.INSTANCE;
            }
            default: {
                Context context = (Context) target;
                SettingsStore settings = (SettingsStore) argument;
                int marker = TunnelStartReceiver.MARKER;
                // Decision order: not wanted gives OFF, a true stopped check gives
                // STOPPED_BY_PERSON, another VPN gives OTHER_VPN, and only then is consent
                // checked.
                boolean wanted = settings.get("vpn_wanted").equals("1");
                ContextCheck stoppedCheck = new ContextCheck(1, context);
                NetworkMonitor decision;
                if (!wanted) {
                    decision = NetworkMonitor.OFF;
                } else {
                    // When the check reports true, no network is queried.
                    if (!(Boolean) stoppedCheck.get()) {
                        new Handler(Looper.getMainLooper());
                        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
                        new NetworkRequest.Builder().addTransportType(4).removeCapability(15).build();
                        Network[] allNetworks = connectivityManager.getAllNetworks();
                        // Look for a VPN network owned by another app
                        for (Network network : allNetworks) {
                            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                            int sdk = Build.VERSION.SDK_INT;
                            // On API 30 and later, the VPN network must have a different owner
                            // uid. Below 30, any VPN network counts, including one from this app.
                            if (sdk >= 30
                                    ? networkCapabilities != null && networkCapabilities.hasTransport(4)
                                    && networkCapabilities.getOwnerUid() != android.os.Process.myUid()
                                    : networkCapabilities != null && networkCapabilities.hasTransport(4)) {
                                otherVpn = true;
                                break;
                            }
                        }
                        if (otherVpn) {
                            return NetworkMonitor.OTHER_VPN;
                        }
                        // VpnService.prepare returns null only when this app already holds VPN
                        // consent. Without consent the result is NOT_OURS.
                        return VpnService.prepare(context) == null ? NetworkMonitor.START : NetworkMonitor.NOT_OURS;
                    }
                    decision = NetworkMonitor.STOPPED_BY_PERSON;
                }
                return decision;
            }
        }
    }
}
