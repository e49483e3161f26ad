/*
 * Static helpers that wrap platform biometric prompt calls and one image-decoder setting, so
 * callers reach them through a single class. Each helper makes just the one platform call.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ImageDecoder;
import android.hardware.biometrics.BiometricPrompt;

import java.util.concurrent.ExecutorService;

import javax.crypto.Cipher;

public abstract class BiometricCompat {
    /**
     * This and addNegativeButtonCompat make the same call, so each one sets the prompt's cancel
     * button with its executor and listener.
     */
    public static void addNegativeButtonExecutor(BiometricPrompt.Builder builder, CharSequence text, ExecutorService executor, DialogInterface.OnClickListener callback) {
        builder.setNegativeButton(text, executor, callback);
    }

    /**
     * Returns a new builder; the title and buttons are still set by the caller.
     */
    public static BiometricPrompt.Builder newPromptBuilder(Context context) {
        return new BiometricPrompt.Builder(context);
    }

    public static BiometricPrompt.CryptoObject newCryptoObject(Cipher cipher) {
        return new BiometricPrompt.CryptoObject(cipher);
    }

    /**
     * Has no body, so calling it only loads this class.
     */
    public static void warmUp() {
    }

    public static void setSoftwareAllocator(ImageDecoder imageDecoder) {
        // The software allocator keeps decoded pixels in normal memory that the CPU can read,
        // instead of a hardware bitmap.
        imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    public static void addNegativeButtonCompat(BiometricPrompt.Builder builder, CharSequence text, ExecutorService executor, DialogInterface.OnClickListener callback) {
        builder.setNegativeButton(text, executor, callback);
    }

    public static void checkAuthResult(Object result) {
        // The cast throws ClassCastException if the object is not a
        // BiometricPrompt.AuthenticationResult.
        BiometricPrompt.AuthenticationResult authResult = (BiometricPrompt.AuthenticationResult) result;
    }
}
