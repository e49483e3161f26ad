// The service's file layout under the app's files directory.
package unnamed;

import java.io.File;

public final class AppFiles {
    /** The configuration the app writes for the tunnel: vpn/config.json. */
    public final File configFile;
    /** The tunnel's own directory (its data and its logs tunnel.log, core.log). */
    public final File workDir;
    /** The shared key-value store (PrefStore), one file per key. */
    public final File storeDir;
    /** The network memory: what worked on which network (networks/memory.json). */
    public final File memoryFile;
    /** «Приложения без VPN»: the package names that bypass the VPN, one per line, written by the app's UI. */
    public final File appsFile;

    public AppFiles(File filesDir) {
        configFile = new File(filesDir, "vpn/config.json");
        workDir = new File(filesDir, "tunnel");
        storeDir = new File(filesDir, "shared");
        memoryFile = new File(filesDir, "networks/memory.json");
        appsFile = new File(filesDir, "vpn/excluded_apps.txt");
    }
}
