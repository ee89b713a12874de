/*
 * Builds a key from three pieces joined in this order: a byte array unmasked in code, an asset
 * read up to 17 bytes, and an int-array resource. The joined string is turned into bytes, and
 * getKey caches them, so the Context matters only on the first call.
 */
package com.mivatra.main.util;

import android.content.Context;

import java.io.InputStream;

class KeyProvider {

    // Replace with the real key bytes.
    private static final byte[] keyParts = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private byte[] cachedKey = null;

    /**
     * Initialized on the first getInstance call, which creates the one instance then.
     */
    private static class InstanceHolder {
        private static final KeyProvider INSTANCE = new KeyProvider();
    }

    private KeyProvider() {
        // private constructor
    }

    private byte[] buildKey(Context context) {
        String key = decodeKeyParts()
                + readAssetPart(context)
                + readResourcePart(context);
        return key.getBytes();
    }

    public static KeyProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Walks backward: the last byte is XORed with keyParts[0], and each earlier byte with the
     * decoded byte after it; for [a,b,c] that gives d2=c^a, d1=b^d2, d0=a^d1.
     */
    private String decodeKeyParts() {
        int deLength = keyParts.length;
        byte[] decoded = new byte[deLength];

        for (int index = deLength-1; index >= 0; index--) {
            if (index == deLength - 1) {
                // first process
                decoded[index] = (byte) (keyParts[index] ^ keyParts[0]);
            } else {
                decoded[index] = (byte) (keyParts[index] ^ decoded[index+1]);
            }
        }
        return new String(decoded);
    }

    /**
     * An empty asset gives null, as does any failure opening or reading it; each of the 17 buffer
     * bytes is XORed with 127.
     */
    private String readAssetPart(Context context) {
        try {
            InputStream is = context.getAssets().open("part");
            int size = 17;
            byte[] buffer = new byte[size];
            int readSize = is.read(buffer);
            if (readSize == -1) return null;

            for (int i = 0; i < size; i++) {
                buffer[i] = (byte) (buffer[i] ^ 127);
            }
            return new String(buffer);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Keeps the low byte of each int and reverses the order, so [x,y,z] becomes z,y,x.
     */
    private String readResourcePart(Context context) {
        int[] keyInts = context.getResources().getIntArray(2130903046);
        byte[] buf = new byte[keyInts.length];
        for (int index = 0; index < keyInts.length; index++) {
            buf[buf.length - index - 1] = (byte) keyInts[index];
        }
        return new String(buf);
    }

    public byte[] getKey(Context context) {
        if (this.cachedKey == null) {
            this.cachedKey = this.buildKey(context);
        }
        return this.cachedKey;
    }

}
