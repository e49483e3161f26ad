// Robolectric shadow standing in for the device's process start (the zygote installs the Android keystore providers): AppComponentFactory.instantiateApplication.
package shadows;

import android.app.AppComponentFactory;
import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.AndroidKeyStoreProvider;

/**
 * Robolectric sets up each app by having the framework's AppComponentFactory make its Application;
 * on a device the zygote has installed the keystore providers before that. Here the keystore stand-in
 * (unnamed.AndroidKeyStoreProvider, empty as for a newly installed app) is installed at that point,
 * then the Application is made as the framework does.
 */
@Implements(value = AppComponentFactory.class, minSdk = 28)
public class ShadowAppComponentFactory {
    @Implementation
    @SuppressWarnings("deprecation")
    protected Application instantiateApplication(ClassLoader cl, String className)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        AndroidKeyStoreProvider.install();
        return (Application) cl.loadClass(className).newInstance();
    }
}
