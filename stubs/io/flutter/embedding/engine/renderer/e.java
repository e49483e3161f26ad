// Stand-in for Flutter's FlutterRenderer (R8 name `e`): renders into the view's surface through FlutterJNI.
package io.flutter.embedding.engine.renderer;

import io.flutter.embedding.engine.FlutterJNI;

public final class e {
    public final FlutterJNI a;

    public e(FlutterJNI a) {
        this.a = a;
    }

    /** stopRenderingToSurface: the engine lets go of the surface. */
    public void c() {
        a.onSurfaceDestroyed();
    }
}
