package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES cipher behind CryptoUtil, which keeps the app's log files unreadable on the device.
 * CryptoUtil.decryptString (used when a log line is written) goes through decryptData, which turns
 * text into its stored form: Base64 of a random IV followed by the AES/CBC cipher text.
 * CryptoUtil.encryptString (used when a log is read back for upload or repair) goes through
 * encryptData, which turns a stored line back into its text.
 */
public class CipherHelper {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    // The text handed to encryptData.
    public static class CipherInput {
        public final String text;

        public CipherInput(String text) {
            this.text = text;
        }
    }

    // A 128-bit AES key from the stored key text (its SHA-256 digest).
    public static SecretKeySpec deriveKey(String keyText) throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((keyText == null ? "" : keyText).getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    // Text -> stored form.
    public static String decryptData(String text, SecretKeySpec key) throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
        byte[] stored = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, stored, IV_LENGTH, sealed.length);
        return Base64.encodeToString(stored, Base64.NO_WRAP);
    }

    // Stored form -> text.
    public static String encryptData(CipherInput input, SecretKeySpec key) throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] stored;
        try {
            stored = Base64.decode(input.text, Base64.NO_WRAP);
        } catch (IllegalArgumentException ex) {
            throw new GeneralSecurityException("Not a stored line", ex);
        }
        if (stored.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Not a stored line");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(stored, 0, IV_LENGTH));
        return new String(cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH), "UTF-8");
    }
}
