package app.util;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * Makes the device's log encryption key: generateKey gives 16 random bytes and encrypt turns them
 * into the text kept in the ENCRYPTIONKEY preference, from which CipherHelper derives the AES key.
 */
public class CryptoUtils {
    public static byte[] generateKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    public static String encrypt(byte[] key) {
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }
}
