/*
 * Splits a Base64 payload into IV and ciphertext and decrypts them with the Base64-decoded key
 * from KeyProvider via AesGcmDecryptor, returning null if decryption fails.
 */
package com.mivatra.main.util;

import android.content.Context;
import android.util.Base64;

public class SecretStringDecoder {
    public static String decodeSecret(Context context, String encodedString) {
        byte[] key = KeyProvider.getInstance().getKey(context);
        byte[] keyData = Base64.decode(key, Base64.NO_WRAP);
        byte[] encoded = Base64.decode(encodedString, Base64.NO_WRAP);

        // The last byte gives the IV length: 20 bytes ending in 12 leave 7 ciphertext bytes.
        byte ivByte = encoded[encoded.length - 1];
        byte[] iv = new byte[ivByte];

        byte[] encryptedSecret = new byte[encoded.length - iv.length - 1];

        System.arraycopy(encoded, 0, iv, 0, iv.length);
        System.arraycopy(encoded, iv.length, encryptedSecret, 0, encryptedSecret.length);

        return AesGcmDecryptor.decrypt(encryptedSecret, iv, keyData);
    }
}
