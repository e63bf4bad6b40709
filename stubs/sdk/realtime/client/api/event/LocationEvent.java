// Part of the stand-in for the group server's realtime client SDK (not available): a member's
// position sent on a group's channel.
package sdk.realtime.client.api.event;

public class LocationEvent {

    public Long userId;
    public double latitude;
    public double longitude;
    public double altitude;
    public float speed = -1;
    public long time;

    @Override
    public String toString() {
        return "location[userId: " + userId + ", " + latitude + ", " + longitude + "]";
    }
}
