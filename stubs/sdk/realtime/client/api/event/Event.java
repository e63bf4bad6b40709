// Part of the stand-in for the group server's realtime client SDK (not available): an event sent
// on a group's channel about one object, with the object's data when the event is complete.
package sdk.realtime.client.api.event;

import org.json.JSONObject;

public class Event {

    public long id;
    public Long userId;
    /** The data is enough to build the object without asking the server. */
    public boolean complete;
    public JSONObject data;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id: " + id + ", userId: " + userId + ", complete: " + complete + "]";
    }
}
