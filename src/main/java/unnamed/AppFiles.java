// The service's file layout under the app's files directory.
package unnamed;

import java.io.File;

public final class AppFiles {
    /** The configuration the app writes for the tunnel: vpn/config.json. */
    public final File assetDir;
    /** The tunnel's own directory (its data and its logs tunnel.log, core.log). */
    public final File workDir;
    /** The shared key-value store (PrefStore), one file per key. */
    public final File prefsFile;
    /** The network memory: what worked on which network (networks/memory.json). */
    public final File pluginsFile;
    /** «Приложения без VPN»: the package names that bypass the VPN, one per line, written by the app's UI. */
    public final File appsFile;

    public AppFiles(File filesDir) {
        assetDir = new File(filesDir, "vpn/config.json");
        workDir = new File(filesDir, "tunnel");
        prefsFile = new File(filesDir, "shared");
        pluginsFile = new File(filesDir, "networks/memory.json");
        appsFile = new File(filesDir, "vpn/excluded_apps.txt");
    }
}
