/*
 * Static wrappers around newer Android platform calls, most taking the object to act on and
 * applying one fixed setting: image reader size, usage, format and image count, surface
 * visibility, zero package manager flags, default-priority back callbacks, typed intent extras and
 * fence waits. No state is kept, so the calls can be made in any order.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class AndroidApiCompat {
    public static void disableAutoHandwriting(View view) {
        view.setAutoHandwritingEnabled(false);
    }

    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    public static void setDefaultUsage(ImageReader.Builder builder) {
        // Sets the reader's buffers to be sampled as GPU textures.
        builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static void setImageFormatPrivate(ImageReader.Builder builder) {
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static void configureMaxImages(ImageReader.Builder builder) {
        // Seven is the most images the reader lets a caller hold at once, so up to seven frames
        // can be held before older ones must be closed.
        builder.setMaxImages(7);
    }

    public static void showSurface(SurfaceControl.Builder builder) {
        builder.setHidden(false);
    }

    public static PackageManager.ComponentInfoFlags defaultComponentFlags() {
        // Zero sets no flags, the same as the plain int form of the package manager queries.
        return PackageManager.ComponentInfoFlags.of(0L);
    }

    public static PackageManager.ResolveInfoFlags defaultResolveFlags() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static Object getParcelableIntentExtra(Intent intent) {
        // Reads the nested Intent stored under EXTRA_INTENT through the type-checked overload
        // rather than an unchecked cast.
        return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    public static void awaitFence(SyncFence fence) {
        // Blocks the calling thread with no timeout until the fence signals.
        fence.awaitForever();
    }

    public static void noop() {

    }
}
