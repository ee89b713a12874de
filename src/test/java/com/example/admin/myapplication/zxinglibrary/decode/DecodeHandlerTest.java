/*
 * Drives DecodeHandler.decode with synthetic camera frames instead of a camera. A QR code rendered
 * by QRCodeWriter is turned into NV21 bytes and decoded by a reader limited to Data Matrix and QR
 * formats. A frame with no code must give null rather than a result.
 */
package com.example.admin.myapplication.zxinglibrary.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/** The camera-frame decode path (NV21 frame → PlanarYUVLuminanceSource → reader), without a camera. */
public class DecodeHandlerTest {

    private static MultiFormatReader reader() {
        // The formats DecodeThread asks for when the config leaves out 1D barcodes.
        Vector<BarcodeFormat> formats = new Vector<>();
        formats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        formats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // The payload holds Japanese characters, so the reader must decode byte-mode data as
        // UTF-8, matching the encoder's hint.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        return reader;
    }

    /** An NV21 preview frame: luminance plane (black modules = 0, white = 255), then neutral chroma. */
    private static byte[] nv21Frame(BitMatrix matrix) {
        int w = matrix.getWidth(), h = matrix.getHeight();
        // NV21 is a full luminance plane followed by half as many interleaved chroma bytes; at
        // 320x240 that is 76800 + 38400 = 115200 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // BitMatrix is indexed as (x, y) while the frame is row-major, so pixel (x, y)
                // lands at y * w + x.
                frame[y * w + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void decodesQrCodeFromPreviewFrame() throws Exception {
        String text = "https://scan.example/ticket?id=42&name=スキャン";
        // For this short payload the matrix comes back at the requested 320 by 240, so the frame
        // built from it matches the size passed to decode.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));

        Result result = DecodeHandler.decode(reader(), nv21Frame(matrix), 320, 240);

        assertEquals(text, result.getText());
        assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());
    }

    @Test
    public void frameWithoutCodeGivesNull() {
        byte[] blank = new byte[320 * 240 * 3 / 2];
        // Every byte, chroma included, is the same grey, so the luminance has no finder patterns
        // to locate.
        Arrays.fill(blank, (byte) 200);

        assertNull(DecodeHandler.decode(reader(), blank, 320, 240));
    }
}
