/*
 * Wraps an Android Bitmap as a ZXing luminance source. The constructor copies the pixels once into
 * a row-major byte array, and getMatrix and getRow then read from that array.
 */
package com.example.admin.myapplication.zxinglibrary.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * <p> 描述: Bitmap亮度处理源
 */
public class BitmapLuminanceSource extends LuminanceSource {

    private byte[] bitmapPixels;

    public BitmapLuminanceSource(Bitmap bitmap){
        super(bitmap.getWidth(),bitmap.getHeight());
        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
        // 获取位图的像素, 每个像素只保留最低字节
        bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());
        for (int i = 0; i < data.length; i++) {
            // The cast keeps only the low 8 bits of each ARGB int, which is the blue channel, so
            // 0xFF336699 becomes 0x99.
            this.bitmapPixels[i] = (byte) data[i];
        }
    }

    @Override
    public byte[] getMatrix() {
        return bitmapPixels;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // The row array must be non-null and hold at least getWidth() bytes, or arraycopy throws.
        System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
        return row;
    }
}
