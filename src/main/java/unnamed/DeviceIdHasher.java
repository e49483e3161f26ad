/*
 * Derives a 32-byte SHA-256 digest that binds a device id to a 64-character hex hash, mixed with a
 * fixed salt. The hex string is checked first, then decoded to raw bytes before it is hashed.
 */
package unnamed;

import kotlin.text.Charsets;
import kotlin.text.Regex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceIdHasher {
    public static final DeviceIdHasher INSTANCE = new DeviceIdHasher();
    
    /**
     * Requires exactly 64 lowercase hex digits, so a string with uppercase letters is rejected.
     */
    public static final Regex HEX_PATTERN = new Regex("^[0-9a-f]{64}$");
    
    public static final byte[] salt;

    static {
        byte[] saltBytes = "example-phone-v1".getBytes(Charsets.UTF_8);
        saltBytes.getClass();
        salt = saltBytes;
    }

    // SHA-256 over salt, 0, device id, 0 and the decoded hex hash
    public static byte[] hashDeviceId(String deviceId, String deviceIdHash) throws NoSuchAlgorithmException {
        if (HEX_PATTERN.matches(deviceIdHash)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            // Zero-byte separators split the salt, the id and the decoded hash into distinct
            // segments of the hashed input.
            digest.update((byte) 0);

            byte[] idBytes = deviceId.getBytes(Charsets.UTF_8);
            idBytes.getClass();
            digest.update(idBytes);
            digest.update((byte) 0);
            
            byte[] hashBytes = new byte[32];
            // Each pair of hex digits becomes one byte. For example, "ff" parses to 255, and the
            // cast to byte turns it into -1.
            for (int i = 0; i < 32; i++) {
                int start = i * 2;
                int end = start + 2;
                String hexByte = deviceIdHash.substring(start, end);
                hashBytes[i] = (byte) Integer.parseInt(hexByte, 16);
            }
            
            digest.update(hashBytes);
            byte[] result = digest.digest();
            result.getClass();
            return result;
        } else {
            ThrowUtils.throwIllegalArgument("not the SHA-256 of ANDROID_ID");
            return null;
        }
    }
}
