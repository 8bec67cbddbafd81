package unnamed;

/**
 * A reply of the app service: the HTTP status and, for status 200, the body.
 */
public class HttpResult {
    private final int status;
    private final byte[] body;

    public HttpResult(int status, byte[] body) {
        this.status = status;
        // The body is null for any status other than 200.
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public byte[] getBody() {
        return body;
    }
}
