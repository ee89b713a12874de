/*
 * Decrypts AES-GCM ciphertext with a given key and IV into a string in the platform default
 * charset.
 */
package com.mivatra.main.util;

import androidx.annotation.Nullable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcmDecryptor {

    @Nullable
    public static String decrypt(byte[] encrypted, byte[] iv, byte []key) {
        // Stays null if any step throws, including a failed GCM tag check caused by a wrong key or
        // altered input.
        String message = null;
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            c.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] decoded = c.doFinal(encrypted);
            message = new String(decoded);
        } catch (Exception e) {
            //No-op
        }
        return message;
    }
}
