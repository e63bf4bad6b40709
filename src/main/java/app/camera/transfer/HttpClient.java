/*
 * Runs GET requests and keeps every open connection in a shared set, so cancelAll can drop them
 * from another thread. execute registers its connection, reads the whole body as UTF-8, and always
 * unregisters the connection in finally. A request that failed tells a cancel from a network error
 * by whether its connection was still in the set.
 */
package app.camera.transfer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

/**
 * Blocking HTTP GET whose open requests can all be cancelled. Codes: 0 ok, -1 an HTTP status
 * other than 200, -4 no answer (refused, timed out or broken), -26 cancelled.
 */
public class HttpClient {
    private final HashSet<HttpURLConnection> open = new HashSet<>();

    public HttpResponse execute(HttpResponse request, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            // Both timeouts are in ms, and for HttpURLConnection 0 means waiting without limit.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Registered before the request is sent, so a cancelAll during connect or read
            // disconnects it.
            synchronized (open) {
                open.add(connection);
            }
            // getResponseCode sends the request; any status but 200, e.g. 404, comes back as code
            // -1 without a body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new HttpResponse(-1);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            HttpResponse response = new HttpResponse(request);
            response.body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            return response;
        } catch (IOException e) {
            boolean cancelled;
            synchronized (open) {
                // cancelAll clears the set before disconnecting, so a connection missing from it
                // here was cancelled, while one still present failed on its own (-4).
                cancelled = connection != null && !open.contains(connection);
            }
            return new HttpResponse(cancelled ? -26 : -4);
        } finally {
            if (connection != null) {
                synchronized (open) {
                    open.remove(connection);
                }
            }
        }
    }

    public void cancelAll() {
        HttpURLConnection[] connections;
        synchronized (open) {
            // Snapshot and clear under the lock, then disconnect outside it, so execute threads
            // waiting on the lock are not held up by disconnect.
            connections = open.toArray(new HttpURLConnection[0]);
            open.clear();
        }
        for (HttpURLConnection connection : connections) {
            connection.disconnect();
        }
    }
}
