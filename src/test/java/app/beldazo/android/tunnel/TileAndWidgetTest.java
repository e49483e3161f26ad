/*
 * Robolectric tests of the Quick Settings tile BobTileService and of StatusWidget, both of which
 * render the static status fields of BobVpnService. The tile is bound through the same binder
 * handshake SystemUI uses. A dynamic proxy answers its IQSService calls and records each activity
 * the tile asks to open. status() writes lastStatus, linkDown and whiteLists, and TileRefresher or
 * a widget broadcast then makes the component re-read them. Afterwards the test checks the tile
 * state and subtitle, the widget text or the next started service.
 */
package app.beldazo.android.tunnel;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.IQSTileService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.TextView;

import app.beldazo.android.MainActivity;
import app.beldazo.android.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.TileRefresher;
import unnamed.TunnelStatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public final class TileAndWidgetTest {
    /**
     * Holds the PendingIntents the tile passed to the host's startActivity, in call order. The tap
     * test reads the first one to see which activity opens.
     */
    private final List<PendingIntent> opened = new ArrayList<>();
    /**
     * The value the host proxy returns for isSecure. Setting it to true changes how a tap on a
     * locked device is handled.
     */
    private boolean secure;
    private BobTileService tile;
    /**
     * Handed to the tile in the bind extras and also passed back with each onClick.
     */
    private final IBinder token = new Binder();

    /** Binds the tile as SystemUI does, with a stand-in of its IQSService; returns the tile's binder. */
    private IQSTileService bindTile() {
        // The proxy records startActivity's second argument, the PendingIntent. It answers
        // isSecure from the field, false for any other boolean method, and null otherwise, which
        // covers void methods and object returns.
        IQSService host = (IQSService) Proxy.newProxyInstance(IQSService.class.getClassLoader(), new Class<?>[]{IQSService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("startActivity")) opened.add((PendingIntent) args[1]);
                    return method.getName().equals("isSecure") ? (Object) secure : method.getReturnType() == boolean.class ? (Object) false : null;
                });
        Binder hostBinder = new Binder();
        // attachInterface lets the tile's asInterface call on this binder get the proxy directly,
        // in the same process.
        hostBinder.attachInterface(host, "android.service.quicksettings.IQSService");
        Bundle extras = new Bundle();
        extras.putBinder(TileService.EXTRA_SERVICE, hostBinder);
        extras.putBinder(TileService.EXTRA_TOKEN, token);
        Intent bind = new Intent(TileService.ACTION_QS_TILE).setClass(Vpn.ctx(), BobTileService.class).putExtras(extras);
        // Only create() runs here. onBind is called by hand below so that the extras carrying the
        // host binder and the token reach the tile as a real bind would deliver them.
        tile = Robolectric.buildService(BobTileService.class, bind).create().get();
        return IQSTileService.Stub.asInterface(tile.onBind(bind));
    }

    /**
     * Publishes a status as the service would. Only state, reason and the other-VPN flag are set;
     * the other TunnelStatus fields are null or 0.
     */
    private static void status(String state, String reason, boolean otherVpn, boolean linkDown, boolean whiteLists) {
        BobVpnService.lastStatus = new TunnelStatus(state, null, null, reason, otherVpn, 0);
        BobVpnService.linkDown = linkDown;
        BobVpnService.whiteLists = whiteLists;
    }

    /**
     * Drains the main looper so work posted by the tap runs, then returns the next started
     * service, or null.
     */
    private static Intent nextService() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(Vpn.ctx()).getNextStartedService();
    }

    /** A tap while off connects (CONNECT, origin app) with consent and opens the app without it; while on it disconnects (STOP, reason app), unlocking a locked secure device first. */
    @Test
    public void tapConnectsDisconnectsOrOpens() throws Exception {
        IQSTileService qs = bindTile();
        status("disconnected", null, false, false, false);
        Vpn.consent(true);
        qs.onClick(token);
        Intent connect = nextService();
        assertEquals(Vpn.CONNECT, connect.getAction());
        assertEquals("app", connect.getStringExtra("origin"));
        Vpn.consent(false);
        qs.onClick(token);
        // Without consent no service starts. The app is opened through the host's startActivity,
        // which adds the first entry to opened.
        assertNull(nextService());
        assertEquals(MainActivity.class.getName(), shadowOf(opened.get(0)).getSavedIntent().getComponent().getClassName());
        status("connected", null, false, false, false);
        // The device is locked but not secure: the STOP goes out directly and the tile stays
        // locked.
        shadowOf(tile).setLocked(true);
        qs.onClick(token);
        Intent stop = nextService();
        assertEquals(Vpn.STOP, stop.getAction());
        assertEquals("app", stop.getStringExtra("reason"));
        assertTrue(tile.isLocked());
        // Once the host reports a secure device, the tap still sends STOP and the tile ends up
        // unlocked.
        secure = true;
        qs.onClick(token);
        assertEquals(Vpn.STOP, nextService().getAction());
        assertFalse(tile.isLocked());
    }

    /** Rule: the tile is active for connecting/connected/reasserting, else inactive, with the subtitle of StatusDisplay. */
    @Test
    public void tileStateMapping() throws Exception {
        // The tile is put in the listening state before the loop, because each case reads
        // getQsTile after an update.
        bindTile().onStartListening();
        // Columns are state, reason, otherVpn, linkDown, whiteLists, expected tile state and
        // expected subtitle string id. In the connected rows, linkDown picks the no-answer text
        // and whiteLists wins over it. In the disconnected rows, otherVpn and the "expired" reason
        // each pick their own text, and any other reason gives the plain disconnected text.
        Object[][] cases = {
                {"connected", null, false, false, false, Tile.STATE_ACTIVE, R.string.vpn_protected},
                {"connected", null, false, true, false, Tile.STATE_ACTIVE, R.string.vpn_no_answer},
                {"connected", null, false, true, true, Tile.STATE_ACTIVE, R.string.vpn_white_lists},
                {"connecting", null, false, false, false, Tile.STATE_ACTIVE, R.string.vpn_connecting},
                {"reasserting", null, false, false, false, Tile.STATE_ACTIVE, R.string.vpn_reconnecting},
                {"disconnecting", null, false, false, false, Tile.STATE_INACTIVE, R.string.vpn_disconnecting},
                {"disconnected", null, true, false, false, Tile.STATE_INACTIVE, R.string.vpn_other_vpn},
                {"disconnected", "expired", false, false, false, Tile.STATE_INACTIVE, R.string.vpn_expired},
                {"disconnected", "stopped", false, false, false, Tile.STATE_INACTIVE, R.string.vpn_disconnected}};
        for (Object[] c : cases) {
            status((String) c[0], (String) c[1], (boolean) c[2], (boolean) c[3], (boolean) c[4]);
            // Requests a refresh and idles the looper so the tile has applied the new status
            // before it is read.
            TileRefresher.requestUpdate(Vpn.ctx());
            shadowOf(Looper.getMainLooper()).idle();
            // The state name is used as the assertion message, so a failure names its case.
            assertEquals(c[0] + "", c[5], tile.getQsTile().getState());
            assertEquals(c[0] + "", tile.getString((int) c[6]), tile.getQsTile().getSubtitle());
        }
    }

    /** StatusWidget shows the last status the service published, on update and on resize. */
    @Test
    public void widgetShowsLastStatus() {
        AppWidgetManager manager = AppWidgetManager.getInstance(Vpn.ctx());
        // Creates a widget instance; its id is sent in the update broadcast below.
        int id = shadowOf(manager).createWidget(StatusWidget.class, R.layout.status_widget);
        ComponentName widget = new ComponentName(Vpn.ctx(), StatusWidget.class);
        status("connected", null, false, false, false);
        Vpn.ctx().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widget)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Vpn.ctx().getString(R.string.vpn_protected), text(manager, id));
        status("disconnected", null, true, false, false);
        // An options change carrying an empty bundle must re-render the widget from lastStatus,
        // just as an update does.
        Vpn.ctx().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(widget)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Vpn.ctx().getString(R.string.vpn_other_vpn), text(manager, id));
    }

    /**
     * Reads the status TextView from the views the shadow manager holds for this widget id.
     */
    private static String text(AppWidgetManager manager, int id) {
        return ((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.status)).getText().toString();
    }
}
