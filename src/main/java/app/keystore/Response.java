package app.keystore;

/** A server's answer to one step of an exchange. */
public class Response {

    private final int statusCode;
    private final String body;
    private final boolean hasNext;

    public Response(int statusCode, String body, boolean hasNext) {
        this.statusCode = statusCode;
        this.body = body;
        this.hasNext = hasNext;
    }

    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    /** Whether the server expects another step. */
    public boolean hasNext() {
        return hasNext;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
