/*
 * Records a name, a fully qualified class name and an enabled flag. The shorter constructors fix
 * the package prefix to the Flutter Android embedding package and differ only in the flag.
 */
package unnamed;

public final class EmbeddingSettings {
    public final String name;
    public final String qualifiedName;
    public final boolean enabled;

    public EmbeddingSettings(String name, String simpleName, String packagePrefix, boolean enabled) {
        this.name = name;
        // Plain concatenation, so the prefix must end with a dot, e.g.
        // "io.flutter.embedding.android." plus "FlutterActivity".
        this.qualifiedName = packagePrefix.concat(simpleName);
        this.enabled = enabled;
    }

    public EmbeddingSettings(String name, String simpleName) {
        this(name, simpleName, "io.flutter.embedding.android.", true);
    }

    /**
     * The int argument is ignored; this overload only differs from the two-argument one by setting
     * enabled to false.
     */
    public EmbeddingSettings(int unused, String name, String simpleName) {
        this(name, simpleName, "io.flutter.embedding.android.", false);
    }
}
