/*
 * Plain holder filled by ResponseParser, which always gives a map of attributes, empty for text
 * replies.
 */
package app.net;

import java.util.Map;

/**
 * One entry of a camera reply: a property name, its value and, for XML replies, the attributes of
 * its element.
 */
public class KeyValue {
    public String key;
    public String value;
    public Map<String, String> attributes;

    public KeyValue(String key, String value, Map<String, String> attributes) {
        this.key = key;
        this.value = value;
        this.attributes = attributes;
    }
}
