package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP access of the tasks. The app service is at LiveConfig.serverUrl.
 */
public class HttpDataService {

    private static final int TIMEOUT = 15000;

    /**
     * Posts the body as the tasks build it ("params=" and the raw JSON). Never returns null: a
     * status other than 200 gives a result without a body.
     */
    public static HttpResult postAppService(String body) throws IOException, ApiException {
        HttpURLConnection conn = open(LiveConfig.serverUrl);
        try {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request and waits for the status.
            int status = conn.getResponseCode();
            // Only a 200 reply is read. Other statuses carry a null body, which the tasks treat as
            // a failure.
            return new HttpResult(status, status == HttpURLConnection.HTTP_OK ? ByteArrayHelper.readBytes(conn.getInputStream()) : null);
        } finally {
            // readBytes has already consumed the stream before finally runs.
            conn.disconnect();
        }
    }

    /**
     * The body of a GET, to be read with ByteArrayHelper.readBytes.
     */
    public static InputStream createGet(String url) throws IOException, ApiException {
        // The caller owns the returned stream and must close it. readBytes does so.
        return open(url).getInputStream();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        // Connecting and reading each wait up to 15 s.
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }
}
