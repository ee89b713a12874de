/*
 * Encodes text as a QR code Bitmap of the given width (size) and height, with an optional logo
 * drawn in the middle. The logo is scaled down to at most a fifth of each side and centred. The
 * ZXing bit matrix is then copied pixel by pixel into an ARGB array, where logo pixels replace the
 * code except where a logo pixel is 0.
 */
package com.example.admin.myapplication.zxinglibrary.encode;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * <p> 描述: 二维码生成器（带有LOGO的二维码生成器封装类型）
 */
public class CodeCreator {

    /**
     * 创建二维码，可带logo
     *
     * @param content
     * @param size
     * @param height
     * @param logo
     * @return
     */
    public static Bitmap createQRCode(String content, int size,int height, Bitmap logo) {
        // Null or empty content returns null without encoding.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // LOGO左上角的位置, 默认为二维码中心
        int logoTopX = (size) / 2;
        int logoTopY = (height) / 2;
        // 控制LOGO尺寸的小于二维码的1/5.当图片太大时,需要做压缩处理
        if (null != logo) {
            Matrix m = new Matrix();
            // Taking the smaller ratio keeps the logo's aspect ratio. For example, a 400x400 code
            // with a 200x100 logo gives min(80/200, 80/100) = 0.4, so the logo becomes 80x40.
            float scale = Math.min((float) 1.0 * size / 5 / logo.getWidth(),
                    (float) 1.0 * height / 5 / logo.getHeight());
            m.postScale(scale, scale);
            logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m, true);
        }
        // With no logo both sizes stay 0, so the logo-area test below is never true.
        int logoWidth = 0;
        int logoHeight = 0;
        if (null != logo) {
            logoWidth = logo.getWidth();
            logoHeight = logo.getHeight();
            // The corner is recomputed from the scaled size, so the 80x40 logo in a 400x400 code
            // starts at (160, 180).
            logoTopX = (size - logoWidth) / 2;
            logoTopY = (height - logoHeight) / 2;
        }
        BitMatrix bitMatrix;
        try {
            Hashtable hst = new Hashtable();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H gives the code the most redundancy to survive the part covered by the logo.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// 二维码的纠错级别(排错率)
            hst.put(EncodeHintType.MARGIN, 0);//这里可以在生成位图之前设置边框(也就是白边的宽度)
            // With margin 0 the code fills the requested area, and the matrix is at least size x
            // height, so get(x, y) stays in range.
            bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, height,hst);
            int[] pixels = new int[size * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < size; x++) {
                    // 该位置用于存放图标
                    if (x >= logoTopX && x < logoTopX + logoWidth && y >= logoTopY && y < logoTopY + logoHeight) {
                        int pixel = logo.getPixel(x - logoTopX, y - logoTopY);
                        // A logo pixel of 0 (fully transparent black) lets the QR module
                        // underneath show through.
                        if (pixel == 0) {
                            if (bitMatrix.get(x, y)) {
                                pixel = 0xff000000;
                            } else {
                                pixel = 0xffffffff;
                            }
                        }
                        pixels[y * size + x] = pixel;
                    } else {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * size + x] = 0xff000000;
                        } else {
                            pixels[y * size + x] = 0xffffffff;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, height);
            return bitmap;
        } catch (WriterException e) {
            // If encoding fails, the exception is printed and the method falls through to return
            // null.
            System.out.print(e);
        }
        return null;
    }
}
