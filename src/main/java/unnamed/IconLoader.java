/*
 * Runs one of three suspendable jobs, chosen by mode. Mode 0 renders an installed app's icon into
 * a square PNG and returns its bytes. Mode 1 writes size as a Long under a DayKey into a
 * KeyedStore. Any other mode schedules a ProbeTask under the plugin bridge's file lock when size
 * is positive. invoke builds a fresh instance through create and runs it at once through resume,
 * so the constructor fields carry each job's inputs, and resume rethrows any failure from the
 * previous step before it acts.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public final class IconLoader extends SuspendLambda implements TwoArgSuspendFunction {
    public final int mode;
    public Object input;
    public final Object arg;
    public final long size;

    /**
     * Mode 1 constructor; input stays unset until create fills it with the store passed to invoke.
     */
    public IconLoader(DayKey dayKey, long size, BaseContinuation baseContinuation) {
        super(2, baseContinuation);
        this.mode = 1;
        this.arg = dayKey;
        this.size = size;
    }

    @Override
    public final BaseContinuation create(BaseContinuation baseContinuation, Object value) {
        switch (this.mode) {
            case 0:
                return new IconLoader((PluginBridge) this.input, (String) this.arg, this.size, baseContinuation, 0);
            case 1: {
                IconLoader iconLoader = new IconLoader((DayKey) this.arg, this.size, baseContinuation);
                iconLoader.input = value;
                return iconLoader;
            }
            default:
                return new IconLoader((VpnManager) this.input, (String) this.arg, this.size, baseContinuation, 2);
        }
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        int mode = this.mode;
        Done done = Done.INSTANCE;
        switch (mode) {
            case 0: {
                GbProvider gbProvider = (GbProvider) receiver;
                return ((IconLoader) create((BaseContinuation) continuation, gbProvider)).resume(done);
            }
            case 1: {
                KeyedStore keyedStore = (KeyedStore) receiver;
                ((IconLoader) create((BaseContinuation) continuation, keyedStore)).resume(done);
                return done;
            }
            default: {
                GbProvider gbProvider = (GbProvider) receiver;
                ((IconLoader) create((BaseContinuation) continuation, gbProvider)).resume(done);
                return done;
            }
        }
    }

    @Override
    public final Object resume(Object result) {
        try {
            int mode = this.mode;
            Done done = Done.INSTANCE;
            long size = this.size;
            Object arg = this.arg;
            switch (mode) {
                case 0: {
                    FileUtils.throwOnFailure(result);
                    byte[] iconBytes = null;
                    Drawable applicationIcon;
                    try {
                        // An unknown package name ends the job with null instead of an exception.
                        applicationIcon = ((PackageManager) ((PluginBridge) this.input).secondary).getApplicationIcon((String) arg);
                    } catch (PackageManager.NameNotFoundException e) {
                        return iconBytes;
                    }
                    applicationIcon.getClass();
                    // Clamp the requested edge length to 1..512 pixels
                    int iconSize = (int) size;
                    if (iconSize >= 1) {
                        if (iconSize > 512) {
                            iconSize = 512;
                        }
                    } else {
                        iconSize = 1;
                    }
                    Bitmap createBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                    createBitmap.getClass();
                    // The bounds match the bitmap so the drawable fills all of it.
                    applicationIcon.setBounds(0, 0, iconSize, iconSize);
                    applicationIcon.draw(new Canvas(createBitmap));
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    try {
                        createBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        // The bitmap is recycled right after compressing, so it cannot be drawn or
                        // read after this point.
                        createBitmap.recycle();
                        iconBytes = byteArrayOutputStream.toByteArray();
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            FileReader.closeFinally(byteArrayOutputStream, th);
                        }
                    }
                    byteArrayOutputStream.close();
                    return iconBytes;
                }
                case 1: {
                    KeyedStore keyedStore = (KeyedStore) this.input;
                    FileUtils.throwOnFailure(result);
                    DayKey dayKey = (DayKey) arg;
                    Long value = new Long(size);
                    keyedStore.getClass();
                    // Stores the captured size, not the resume result, under the day key.
                    keyedStore.write(dayKey, value);
                    return done;
                }
                default: {
                    FileUtils.throwOnFailure(result);
                    PluginBridge pluginBridge = ((VpnManager) this.input).memoryStore;
                    String str = (String) arg;
                    pluginBridge.getClass();
                    // A zero or negative size schedules nothing and still returns Done.
                    if (size > 0L) {
                        ProbeTask probeTask = new ProbeTask(pluginBridge, str, size);
                        pluginBridge.withFileLock(new TaskRunner(2, pluginBridge, probeTask));
                    }
                    return done;
                }
            }
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves resume unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Constructor used by create for mode 0 and for any other mode, where input is the
     * PluginBridge or VpnManager that the job reads.
     */
    public IconLoader(Object input, String arg, long size, BaseContinuation baseContinuation, int mode) {
        super(2, baseContinuation);
        this.mode = mode;
        this.input = input;
        this.arg = arg;
        this.size = size;
    }

    // Rethrows checked exceptions, such as IOException from close(), without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
