package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Pictures as the Base64 JPEG text the server takes.
 */
public class ImageUtil {

    private static final int MAX_SIDE = 640;

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80. NO_WRAP keeps the Base64 on one line with no newlines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Re-encodes a Base64 picture as JPEG, scaled down to at most MAX_SIDE pixels on its long
     * side. Text that is no picture is returned as it is.
     */
    public static String processPhoto(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return base64;
        }
        // min(1, ...) never enlarges. A 1280x960 picture scales by 0.5 to 640x480, and a 500x300
        // one stays as it is.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Re-encoded at quality 80 even when the scale is 1.
        return bitmapToBase64(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true));
    }
}
