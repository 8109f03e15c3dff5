/*
 * Turns text into a square QR-code bitmap with zxing's QRCodeWriter, passing a UTF-8 character-set
 * hint so that non-ASCII text is encoded as UTF-8. The bit matrix is copied pixel by pixel into
 * ARGB ints, with black for each set module and white elsewhere.
 */
package com.talvavia.dysdk.zxing.encode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public final class QrEncoder {
    /** Side of the square image, in pixels. */
    private static final int SIZE = 480;

    /**
     * Private, so no instance is created; the class is used only through its static encode.
     */
    private QrEncoder() {
    }

    /**
     * QR-encodes the text into a black-on-white bitmap of SIZE x SIZE pixels.
     */
    public static Bitmap encode(String text) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: pixel (x, y) sits at y * width + x, the order in which
                // Bitmap.createBitmap(int[], width, height, config) reads rows.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
