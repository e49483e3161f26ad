// Test-side driver of BobVpnService: started by its intents, bound as its clients bind, the Go tunnel seen through its shadow.
package app.beldazo.android.tunnel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import app.beldazo.android.Dart;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import shadows.ShadowBobTunnel;
import unnamed.PrefStore;
import unnamed.StatusCallback;
import unnamed.VpnPhase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each instance builds one BobVpnService and holds its control binder. The static helpers set up
 * the shared environment that the tests and the service both read: consent, the PrefStore file,
 * other networks and notifications.
 */
final class Vpn {
    /**
     * The two service actions the tests send and compare started intents against.
     */
    static final String CONNECT = "app.beldazo.android.tunnel.CONNECT", STOP = "app.beldazo.android.tunnel.STOP";
    final BobVpnService svc;
    final IBinder binder;
    /** The states a listener registered over transaction 2 heard, in order. */
    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Start ids passed to onStartCommand count up from 1 for each instance.
     */
    private int startId;

    /** A created service, with VPN consent or without. */
    Vpn(boolean consent) {
        // Consent is set before the service is created, so any check the service makes from then
        // on sees it.
        consent(consent);
        svc = Robolectric.buildService(BobVpnService.class).create().get();
        // Binding with this CONTROL action returns the command binder that transact uses.
        binder = svc.onBind(new Intent(ctx(), BobVpnService.class).setAction("app.example.android.tunnel.CONTROL"));
        // Registers heard over transaction 2 and idles the looper, so the immediate current-status
        // callback has arrived by the time the constructor returns.
        transact(2, null, listener(heard));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Application ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static PrefStore store() {
        // Each call opens a new PrefStore over the file "shared" in the app's files directory.
        return new PrefStore(new File(ctx().getFilesDir(), "shared"));
    }

    static void consent(boolean granted) {
        // A null prepare result means consent is already held. A non-null intent means
        // VpnService.prepare would have to ask the person.
        ShadowVpnService.setPrepareResult(granted ? null : new Intent("android.net.VpnService"));
    }

    static Intent intent(String action, String... extras) {
        Intent intent = new Intent(ctx(), BobVpnService.class).setAction(action);
        // Extras are read as alternating key and value, so an even count is expected.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /** A listener binder of this process, as the app's clients make one. */
    static Binder listener(List<String> heard) {
        Binder binder = new Binder();
        // attachInterface makes a local lookup on this binder return the StatusCallback, so a
        // caller in the same process calls onStatus directly.
        binder.attachInterface(new StatusCallback() {
            public void onStatus(String json) {
                // Keeps only the state value: for example, {"state":"connected",...} becomes
                // connected. JSON with no state field is kept whole, because the regex does not
                // match it.
                heard.add(json.replaceAll(".*\"state\":\"([^\"]*)\".*", "$1"));
            }

            public IBinder asBinder() {
                return binder;
            }
        }, StatusCallback.DESCRIPTOR);
        return binder;
    }

    Vpn start(Intent intent) {
        // Calls onStartCommand directly with flags 0; the returned start mode is ignored.
        svc.onStartCommand(intent, 0, ++startId);
        return this;
    }

    /** Starts by the person (CONNECT from the app) and waits until the tunnel runs. */
    Vpn running() {
        // heard is cleared first, so the wait below needs a fresh "connected" from this start.
        heard.clear();
        start(intent(CONNECT, "origin", "app"));
        await(() -> svc.phase == VpnPhase.RUNNING && heard.contains("connected"));
        return this;
    }

    /** Transaction 1 (a JSON command; returns the reply) or 2/3 (a listener binder). */
    String transact(int code, String command, IBinder listener) {
        // The payload is the interface token, then the command string for code 1 or the listener
        // binder for codes 2 and 3.
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("app.beldazo.android.tunnel.ITunnel");
            if (code == 1) data.writeString(command); else data.writeStrongBinder(listener);
            binder.transact(code, data, reply, 0);
            // readException raises any exception the service wrote into the reply before the
            // payload is read.
            reply.readException();
            return code == 1 ? reply.readString() : null;
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        } finally {
            // Both parcels go back to the pool on every path, including the AssertionError path.
            data.recycle();
            reply.recycle();
        }
    }

    ShadowBobTunnel tunnel() {
        // The shadow is looked up on each call, so it follows whatever tunnel svc holds at that
        // moment.
        return Shadow.extract(svc.tunnel);
    }

    /** The tunnel reports an event, as Go calls its BobPlatform. */
    void event(String json) {
        tunnel().platform.event(json);
    }

    String last() {
        // Throws IndexOutOfBoundsException when nothing has been heard yet.
        return heard.get(heard.size() - 1);
    }

    /** Another app's VPN network is up (its owner uid is not ours). */
    static void otherVpnOn() {
        ConnectivityManager cm = ctx().getSystemService(ConnectivityManager.class);
        // The network is marked as a VPN both in its NetworkInfo type and in its capabilities.
        Network net = ShadowNetwork.newInstance(99);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).addNetwork(net, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(net, caps);
    }

    static void await(BooleanSupplier condition) {
        // Polls through Dart.waitFor with a limit of 10_000, and fails the test with "timed out"
        // when the condition never holds.
        assertTrue("timed out", Dart.waitFor(condition, 10_000));
    }

    static Notification notification(int id) {
        // In these tests, id 1 is the lasting state notification and id 2 is the stopped notice.
        // Returns null when that id was never posted.
        return shadowOf(ctx().getSystemService(NotificationManager.class)).getNotification(id);
    }
}
