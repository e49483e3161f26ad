// Robolectric shadow standing in for the Go tunnel library's package object renreNo.RenreNo (gomobile binding of native code).
package shadows;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import renreNo.BobPlatform;
import renreNo.BobTunnel;

/**
 * Runs for RenreNo's native methods (robolectric.properties: instrumentedPackages=renreNo). The Go
 * runtime settings start at Go's defaults; each call returns the previous value, as Go's do.
 */
@Implements(className = "renreNo.RenreNo")
public class ShadowRenreNo {
    public static long memoryLimit = Long.MAX_VALUE;
    public static long gcPercent = 100;
    // gomobile numbers Go objects handed to Java from -1 down.
    public static final AtomicInteger nextRefnum = new AtomicInteger(-1);

    // Go's package initialisation: the stand-in has no package state to set up beyond these fields.
    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static long bobSetMemoryLimit(long limit) {
        long previous = memoryLimit;
        memoryLimit = limit;
        return previous;
    }

    @Implementation
    protected static long bobSetGCPercent(long percent) {
        long previous = gcPercent;
        gcPercent = percent;
        return previous;
    }

    @Implementation
    protected static BobTunnel newBobTunnel(BobPlatform platform, String dataDir, String assetDir) {
        BobTunnel tunnel = new BobTunnel(nextRefnum.getAndDecrement());
        ((ShadowBobTunnel) Shadow.extract(tunnel)).open(platform, dataDir);
        return tunnel;
    }
}
