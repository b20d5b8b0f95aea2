package app.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;

import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

/**
 * CryptoUtil util contains utility methods related to any cryptographic workflow within the mobile application
 */
public class CryptoUtil {

    /**
     * @param strToEncrypt
     * @param context
     * @return encrypted string
     */
    public static String encryptString(String strToEncrypt, Context context) {
        String encyptedString = "";
        try {
            String strKey = AppUtils.getConfigValue("ENCRYPTIONKEY",context);
            CipherHelper.CipherInput mCipherInput = new CipherHelper.CipherInput(strToEncrypt);
            SecretKeySpec keySpec = CipherHelper.deriveKey(strKey);
            encyptedString = CipherHelper.encryptData(mCipherInput, keySpec);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return encyptedString;
    }

    /**
     * @param bytesToEncrypt byte array containing string in bytes
     * @return hashed string
     */
    public static String computeMd5Hash(byte[] bytesToEncrypt) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytesToEncrypt);
            byte[] bHashValue = messageDigest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bHashValue.length; i++) {
                hexString.append(Integer.toHexString(0x0100 + (bHashValue[i] & 0x00FF)).substring(1, 3));
            }
            return hexString.toString();
        } catch (Exception e) {
            FileLogger.logException("generateMd5Hash", e, "Encryption");
            return null;
        }
    }

    /**
     * @param bytesToEncrypt byte array containing the data to sign
     * @param privateKey RSA private Key used for signing
     * @return signature bytes
     */
    @SneakyThrows
    public static byte[] signWithRsaMd5(byte[] bytesToEncrypt, PrivateKey privateKey) {
        // Initialize the signature
        Signature signature = Signature.getInstance("MD5WithRSA");
        signature.initSign(privateKey);
        signature.update(bytesToEncrypt);

        // Generate the signature
        return signature.sign();
    }

    /**
     * @param strToDecrypt
     * @param context
     * @return decrypted string
     */
    public static String decryptString(String strToDecrypt, Context context) {
        String decrypterdString = "";
        try {
            String strKey = AppUtils.getConfigValue("ENCRYPTIONKEY",context);
            SecretKeySpec keySpec = CipherHelper.deriveKey(strKey);
            decrypterdString = CipherHelper.decryptData(strToDecrypt, keySpec).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypterdString;
    }

}
