// Stand-in for gomobile's Java runtime go.Seq (shipped with the Go library's libgojni.so): the reference table between Java and Go.
package go;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Go objects held by Java have reference numbers of zero or below (gomobile's rule); the table
 * counts how often each was handed to Java (track) and back to Go (inc). The Go side here is the
 * Robolectric shadows of renreNo (stubs/shadows).
 */
public final class Seq {
    public static final Map<Integer, Integer> goRefs = new ConcurrentHashMap<>();

    private Seq() {
    }

    // gomobile's touch only makes sure this class is initialised, which there loads the native
    // library; here there is none to load.
    public static void touch() {
    }

    public static void trackGoRef(int refnum, Proxy proxy) {
        if (refnum > 0) {
            throw new RuntimeException("trackGoRef called with Java refnum " + refnum);
        }
        goRefs.merge(refnum, 1, Integer::sum);
    }

    public static void incGoRef(int refnum, Proxy proxy) {
        goRefs.merge(refnum, 1, Integer::sum);
    }

    /** A Java handle of a Go object. */
    public interface Proxy {
        int incRefnum();
    }
}
