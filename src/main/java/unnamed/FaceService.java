package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The face-comparison service: compares a photo with the one on file for an ID number. It answers
 * a code: "0" a match, "2".."11" what was wrong with the photo, other codes a mismatch; "20" when
 * the service can't be reached. Blocking: call it off the main thread.
 */
public class FaceService {

    /**
     * Which comparison is asked for: the study check against the enrolled photo.
     */
    public static final String verifyTag = "study";

    public static String callFaceService(String tag, String idNumber, String imageBase64) {
        try {
            // Posts to the same server as the app service, under /face.
            HttpURLConnection conn = (HttpURLConnection) new URL(LiveConfig.serverUrl + "/face").openConnection();
            // The read timeout is 30 s against 15 s for connecting.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Every field is form-encoded, because Base64 '+' and '/' would otherwise be misread
            // in the form body. A '+' would decode as a space.
            String body = "user=" + URLEncoder.encode(LiveConfig.userName, "UTF-8")
                    + "&password=" + URLEncoder.encode(LiveConfig.password, "UTF-8")
                    + "&tag=" + URLEncoder.encode(tag, "UTF-8")
                    + "&idnumber=" + URLEncoder.encode(idNumber, "UTF-8")
                    + "&image=" + URLEncoder.encode(imageBase64, "UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            try {
                // Any status other than 200 gives "14". The reply is trimmed so that a trailing
                // newline does not spoil the code.
                return conn.getResponseCode() == HttpURLConnection.HTTP_OK
                        ? new String(ByteArrayHelper.readBytes(conn.getInputStream()), "UTF-8").trim() : "14";
            } finally {
                // Runs after the body is read, because the return value is computed before finally
                // runs.
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "20";
        }
    }
}
