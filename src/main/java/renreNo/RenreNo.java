/*
 * Java entry points into the Go "renreNo" package, bound through gomobile Seq. Loading the class
 * first touches Seq and then runs _init, so every static native here and in BobTunnel can assume
 * the Go side is ready. The nested proxy classes wrap Go implementations of DialerController,
 * ProcessFinder and BobPlatform by refnum, so Go objects can be used where Java expects those
 * interfaces. Java implementations go the other way through the register and newBobTunnel calls.
 */
package renreNo;

import go.Seq;

public abstract class RenreNo {
    static {
        // Order matters: Seq must be loaded before _init calls into Go.
        Seq.touch();
        _init();
    }

    /**
     * The private constructor with abstract means the class is never instantiated.
     */
    private RenreNo() {
    }

    // Initialise the Go package.
    private static native void _init();

    /**
     * Empty on purpose; calling it from another class forces this class's static initializer to
     * run.
     */
    public static void touch() {
    }

    public static final long RenreNoAPIVersion = 3L;

    /**
     * Reason text for a stop the user chose.
     */
    public static final String BobTurnedOff = "turned off by the user";

    public static native String bobBuildID();

    public static native void registerDialerController(DialerController dialerController);

    public static native void registerListenerController(DialerController listenerController);

    public static native void resetDNS();

    /**
     * The DialerController is passed to Go together with the server list.
     */
    public static native void setDNS(DialerController dialerController, String servers);

    public static native String invoke(String input);

    public static native void registerProcessFinder(ProcessFinder finder, long n);

    public static native BobTunnel newBobTunnel(BobPlatform platform, String dbPath, String identityJson);

    public static native long bobSetGCPercent(long percent);

    public static native long bobSetMemoryLimit(long limit);

    /**
     * Holds a Go-side DialerController by refnum; protectFd runs in Go.
     */
    public static final class proxyDialerController implements Seq.Proxy, DialerController {
        private final int refnum;

        public proxyDialerController(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }

        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        @Override
        public native boolean protectFd(long fd);
    }

    /**
     * Holds a Go-side ProcessFinder by refnum; the lookup by connection endpoints runs in Go.
     */
    public static final class proxyProcessFinder implements Seq.Proxy, ProcessFinder {
        private final int refnum;

        public proxyProcessFinder(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }

        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        @Override
        public native long findProcessByConnection(String network, String srcIP, long srcPort, String destIP, long destPort);
    }

    /**
     * Holds a Go-side BobPlatform by refnum, so each callback method below is carried out in Go
     * rather than in the app.
     */
    public static final class proxyBobPlatform implements Seq.Proxy, BobPlatform {
        private final int refnum;

        public proxyBobPlatform(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }

        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        @Override
        public native boolean protectFd(long fd);

        @Override
        public native String load(String name);

        @Override
        public native void save(String name, String data);

        @Override
        public native long now();

        @Override
        public native void log(String text);

        @Override
        public native void event(String jsonData);
    }
}
