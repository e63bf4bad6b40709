/*
 * Serves both as a request, made from a URL, and as the reply HttpClient returns, which is copied
 * from the request with the body added. toMap turns it into the errorCode result map the clients
 * answer with.
 */
package app.camera.transfer;

import java.util.HashMap;

/**
 * A request (made from its URL) and its reply: code 0 with the reply body, or an error code with
 * the result values given.
 */
public class HttpResponse {
    public int code;
    final String url;
    String body;
    private final Object[] args;

    public HttpResponse(String url) {
        this.url = url;
        // Empty args let toMap run on an object made from a URL.
        this.args = new Object[0];
    }

    public HttpResponse(int code, Object... args) {
        this.url = null;
        this.code = code;
        this.args = args;
    }

    public HttpResponse(HttpResponse r) {
        this.url = r.url;
        this.code = r.code;
        this.body = r.body;
        this.args = r.args;
    }

    protected void setError(int code) {
        this.code = code;
    }

    /**
     * The result map: "errorCode", the body as "param" on success, and the values given.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("errorCode", code);
        // param is left out on errors and when no body was read, e.g. code -1 from a non-200
        // status.
        if (code == 0 && body != null) {
            map.put("param", body);
        }
        // Pairs work as in buildResult, but keys go through String.valueOf and so need not be
        // Strings; an odd last key is dropped.
        for (int i = 0; i + 1 < args.length; i += 2) {
            map.put(String.valueOf(args[i]), args[i + 1]);
        }
        return map;
    }

    @Override
    public String toString() {
        return body == null ? "" : body;
    }
}
