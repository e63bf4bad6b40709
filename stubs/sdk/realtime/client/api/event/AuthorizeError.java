// Part of the stand-in for the group server's realtime client SDK (not available): a refused
// channel authorization.
package sdk.realtime.client.api.event;

public class AuthorizeError {

    public final String message;

    public AuthorizeError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AuthorizeError[" + message + "]";
    }
}
