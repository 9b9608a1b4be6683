// Stand-in for the QR library's com.jwetherell.quick_response_code.qrcode.QRCodeEncoder, handing on to
// zxing core: the text is encoded as it is (the code only uses TEXT_TYPE, so bundle and type are not
// read) in the given zxing BarcodeFormat (QR_CODE when null), at least dimension pixels each way.
package com.jwetherell.quick_response_code.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncoder {
    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        this.contents = data;
        this.format = format == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        final Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                break;
            }
        }
        final BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
