// Part of the stand-in for the group server's HTTP client (not available): the answer to a call,
// with code 0 on success.
package data.http.api.client.response;

import org.json.JSONObject;

public class ApiResult {

    public final int code;
    public final String message;
    public final JSONObject json;

    public ApiResult(int code, String message, JSONObject json) {
        this.code = code;
        this.message = message;
        this.json = json;
    }
}
