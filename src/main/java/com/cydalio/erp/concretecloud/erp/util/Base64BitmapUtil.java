/*
 * Converts between Bitmap objects and Base64 text.
 */
package com.cydalio.erp.concretecloud.erp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

public class Base64BitmapUtil {
    /**
     * base64转为bitmap
     */
    public static Bitmap base64ToBitmap(String base64String) {
        // DEFAULT tolerates line breaks in the input. If the bytes are not a decodable image,
        // BitmapFactory returns null.
        byte[] bytes = android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * bitmap转为base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // This stays null when the bitmap is null or an IOException happens, so callers must
        // handle a null result.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG at quality 100 drops any alpha channel, so transparent pixels do not
                // survive the round trip.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Encoding and then decoding with commons-codec gives back the same bytes. The
                // Android encoder then writes them with NO_WRAP, so the text has no line breaks.
                result = android.util.Base64.encodeToString(Base64.decodeBase64(Base64.encodeBase64(bitmapBytes)), android.util.Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
