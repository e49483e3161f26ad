/*
 * Relays SurfaceHolder events to bm: owner.a is set true on create and false on destroy, and each
 * event reaches the renderer in owner.c only while c is non-null and owner.b is false.
 */
package unnamed;

import android.view.SurfaceHolder;

public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final bm owner;

    public SurfaceCallback(bm owner) {
        this.owner = owner;
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        bm owner = this.owner;
        io.flutter.embedding.engine.renderer.e renderer = owner.c;
        // Size changes are dropped while there is no renderer or owner.b is set; they are not
        // stored for later.
        if (renderer != null && !owner.b) {
            if (renderer != null) {
                renderer.a.onSurfaceChanged(width, height);
                return;
            }
            ThrowUtils.throwIllegalState("changeSurfaceSize() should only be called when flutterRenderer is non-null.");
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        bm owner = this.owner;
        // Set even when the call below is skipped, so it follows the surface whatever the renderer
        // state.
        owner.a = true;
        if (owner.c == null || owner.b) {
            return;
        }
        owner.e();
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        bm owner = this.owner;
        // Cleared first, for the same reason as in surfaceCreated.
        owner.a = false;
        io.flutter.embedding.engine.renderer.e renderer = owner.c;
        if (renderer != null && !owner.b) {
            if (renderer != null) {
                renderer.c();
                return;
            }
            ThrowUtils.throwIllegalState("disconnectSurfaceFromRenderer() should only be called when flutterRenderer is non-null.");
        }
    }
}
