/*
 * Tracks one service binding for owner: bindService starts it and posts a delayed message, and the
 * ServiceConnection callbacks, synchronized on owner.a, cancel that message, record the binder and
 * component name, relay the event to each ServiceConnection in listeners, and set state. state is
 * 2 while unbound, 3 once binding starts, and 1 after a connection arrives.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;

public final class ServiceBinderConnection implements ServiceConnection {
    public final ym0 connectionInfo;
    /**
     * Values are ServiceConnection objects that receive each connect and disconnect; keys are not
     * read here.
     */
    public final HashMap listeners = new HashMap();
    public final dn0 owner;
    public boolean bound;
    public IBinder binder;
    public ComponentName componentName;
    public int state;

    public ServiceBinderConnection(dn0 owner, ym0 connectionInfo) {
        this.owner = owner;
        this.connectionInfo = connectionInfo;
        this.state = 2;
    }

    public final pa bindService(String tag, Executor executor) {
        Intent intent;
        try {
            intent = ul0.a(this.owner.b, this.connectionInfo);
        } catch (pl0 e) {
            return e.k;
        }
        this.state = 3;
        // On API 31 and above the VM policy is replaced by one built with am0.a from a builder of
        // the current policy, for the bind call only; the finally restores the saved policy on
        // every path.
        StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
        if (Build.VERSION.SDK_INT >= 31) {
            StrictMode.setVmPolicy(am0.a(new StrictMode.VmPolicy.Builder(vmPolicy)).build());
        }
        try {
            dn0 owner = this.owner;
            h40 tracker = owner.d;
            Context context = owner.b;
            ym0 connectionInfo = this.connectionInfo;
            this.bound = tracker.H(context, tag, intent, this, 4225, executor);
            if (this.bound) {
                // This delayed message, with what 1 and connectionInfo, is the one both callbacks
                // remove; it is posted with delay owner.f.
                Message message = owner.c.obtainMessage(1, connectionInfo);
                owner.c.sendMessageDelayed(message, owner.f);
                return pa.p;
            }
            // A refused bind still passes this to owner.d.E, and any IllegalArgumentException from
            // that call is swallowed.
            this.state = 2;
            try {
                owner.d.E(owner.b, this);
            } catch (IllegalArgumentException e) {
                // not bound, nothing to release
            }
            return new pa(16, null, null);
        } finally {
            StrictMode.setVmPolicy(vmPolicy);
        }
    }

    @Override // android.content.ServiceConnection
    public final void onBindingDied(ComponentName name) {
        // A dead binding is handled exactly like a disconnect.
        onServiceDisconnected(name);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        dn0 owner = this.owner;
        synchronized (owner.a) {
            owner.c.removeMessages(1, this.connectionInfo);
            this.binder = binder;
            this.componentName = name;
            Iterator it = this.listeners.values().iterator();
            while (it.hasNext()) {
                ((ServiceConnection) it.next()).onServiceConnected(name, binder);
            }
            this.state = 1;
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        dn0 owner = this.owner;
        synchronized (owner.a) {
            owner.c.removeMessages(1, this.connectionInfo);
            this.binder = null;
            this.componentName = name;
            Iterator it = this.listeners.values().iterator();
            while (it.hasNext()) {
                ((ServiceConnection) it.next()).onServiceDisconnected(name);
            }
            this.state = 2;
        }
    }
}
