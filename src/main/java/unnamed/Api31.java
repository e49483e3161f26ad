/*
 * Static wrappers around newer Android APIs for notification delegates, typeface fallback chains
 * and SurfaceControl-backed surfaces. Each method makes a single platform call, so a caller can
 * keep all uses of these APIs in one class. The surface methods are meant to be chained by the
 * caller: build a SurfaceControl.Builder, set its name, format, size and opacity, then create a
 * Surface and use a Transaction to set its layer and visibility. Some fixed values are baked in,
 * such as the surface name, the layer and the format constant.
 */
package unnamed;

import android.app.NotificationManager;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.view.Surface;
import android.view.SurfaceControl;

/**
 * Bridge class for the new Android APIs.
 */
public abstract class Api31 {
    public static void clearNotificationDelegate(NotificationManager manager) {
        // Passing null removes any notification delegate that was set before.
        manager.setNotificationDelegate(null);
    }

    public static void setName(SurfaceControl.Builder builder) {
        builder.setName("Flutter Overlay Surface");
    }

    public static void setLayer(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        // Puts the surface at a fixed layer of 1000 within the transaction; the change applies
        // only when the caller applies the transaction.
        transaction.setLayer(surfaceControl, 1000);
    }

    public static void setOpaque(SurfaceControl.Builder builder) {
        // Marks the surface as not opaque, so content beneath it can show through.
        builder.setOpaque(false);
    }

    public static Typeface.CustomFallbackBuilder newCustomFallbackBuilder(FontFamily family) {
        return new Typeface.CustomFallbackBuilder(family);
    }

    public static FontFamily.Builder newFontFamilyBuilder(Font font) {
        return new FontFamily.Builder(font);
    }

    public static Surface newSurface(SurfaceControl surfaceControl) {
        return new Surface(surfaceControl);
    }

    public static SurfaceControl.Builder newSurfaceControlBuilder() {
        return new SurfaceControl.Builder();
    }

    public static SurfaceControl.Transaction newSurfaceTransaction() {
        return new SurfaceControl.Transaction();
    }

    public static void noOp() {}

    public static void setGmsNotificationDelegate(NotificationManager manager) {
        // Sets a fixed package name as the notification delegate; clearNotificationDelegate undoes
        // this.
        manager.setNotificationDelegate("com.google.android.gms");
    }

    public static void addCustomFallback(Typeface.CustomFallbackBuilder builder, FontFamily family) {
        builder.addCustomFallback(family);
    }

    public static void setSystemFallback(Typeface.CustomFallbackBuilder builder, String familyName) {
        builder.setSystemFallback(familyName);
    }

    public static void setFormat(SurfaceControl.Builder builder) {
        builder.setFormat(1);
    }

    public static void setBufferSize(SurfaceControl.Builder builder, int width, int height) {
        builder.setBufferSize(width, height);
    }

    public static void setVisible(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        // Like setLayer, this only records the change in the transaction.
        transaction.setVisibility(surfaceControl, true);
    }

    /**
     * Builds exactly the same thing as newFontFamilyBuilder.
     */
    public static FontFamily.Builder createFontFamilyBuilder(Font font) {
        return new FontFamily.Builder(font);
    }

    public static void doNothing() {}
}
