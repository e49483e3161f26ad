/*
 * Java handle for a tunnel object that lives on the Go side, reached through the gomobile Seq
 * reference table. Each instance holds only an integer refnum, and every method is a native call
 * on that Go object. The static block makes sure the Go package is loaded before any native method
 * runs.
 */
package renreNo;

import go.Seq;

import java.util.Arrays;

/**
 * A handle to a tunnel on the Go side; also returned by {@link RenreNo#newBobTunnel}.
 */
public final class BobTunnel implements Seq.Proxy {
    static {
        // Touching RenreNo runs its static initializer, which loads Seq and initialises the Go
        // package before these natives are used.
        RenreNo.touch();
    }

    private final int refnum;

    public BobTunnel(BobPlatform platform, String dbPath, String identityJson) {
        // The Go side creates the tunnel and returns its refnum, which trackGoRef links to this
        // object so the Go value stays alive while the handle exists.
        this.refnum = __NewBobTunnel(platform, dbPath, identityJson);
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __NewBobTunnel(BobPlatform platform, String dbPath, String identityJson);

    /**
     * Wraps a refnum that Go already holds, as when Go passes a tunnel back to Java.
     */
    public BobTunnel(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public native void start(long vpnFd, String clientIndex, String sessionTag);

    public native void sleep(boolean block);

    public native void reload();

    public native void reloadOnTun(long vpnFd);

    public native void reloadWhenQuiet();

    public native void networkChanged(String info);

    public native void stop(String reason, String origin);

    public native String command(String requestJson);

    public native void log(String line);

    public native String mayReturn(long n);

    public native boolean running();

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof BobTunnel)) {
            return false;
        }
        BobTunnel that = (BobTunnel) o;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BobTunnel").append("{");
        return b.append("}").toString();
    }
}
