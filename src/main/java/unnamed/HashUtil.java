package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits, the same for the same text.
     */
    public static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // %02x keeps leading zeros, so byte 0x0a gives "0a" and the result is always 32
            // characters long.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so this is not expected to throw.
            throw new IllegalStateException(e);
        }
    }
}
