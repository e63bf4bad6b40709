// Part of the stand-in for the group server's realtime client SDK (not available).
package sdk.realtime.client.api.event;

public class MessageEvent extends Event {
}
